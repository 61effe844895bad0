package tv.belsario.api;

/**
 * Options of a smart help flow; the flow itself takes none yet.
 */
public class SmartHelpOptions {
}
