/*
 * Holds the shared workflow log tag. The private constructor stops other classes from creating
 * instances.
 */
package state;

public final class WorkflowLogTags {
    public static final String BASE_LOG_TAG = "VZBSDK_Workflow";

    private WorkflowLogTags() {
    }
}
