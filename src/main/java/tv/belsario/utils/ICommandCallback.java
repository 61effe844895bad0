/*
 * Implementations receive the command's result through onSuccess, or its BelsarioError through
 * onFailure.
 */
package tv.belsario.utils;

/**
 * Result of an asynchronous command: a value, or the error that stopped it.
 */
public interface ICommandCallback<T> {
    void onSuccess(T result);

    void onFailure(BelsarioError error);
}
