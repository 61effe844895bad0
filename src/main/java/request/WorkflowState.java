/*
 * A plain holder with no logic. The selection and layout objects are made once with the workflow
 * state and never replaced. The entry point, request, smart play options and home flow state stay
 * null until set.
 */
package request;

import home.CardLayout;
import selection.AutoSelection;
import selection.DeviceSelection;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.homeos.flows.HomeFlowState;

/**
 * What a workflow was started with: its entry point, request, smart play options, home flow state
 * and device selection.
 */
public class WorkflowState {
    /**
     * The getters always return these same instances, so changes made through them stay with the
     * workflow.
     */
    private final AutoSelection autoSelection = new AutoSelection();
    private final DeviceSelection deviceSelection = new DeviceSelection();
    private final CardLayout layout = new CardLayout();
    private String entryPointName;
    private BelsarioRequest request;
    private SmartPlayOptions smartPlayOptions;
    private HomeFlowState flowState;

    public String getEntryPointName() {
        return entryPointName;
    }

    public void setEntryPointName(String entryPointName) {
        this.entryPointName = entryPointName;
    }

    public BelsarioRequest getRequest() {
        return request;
    }

    public void setRequest(BelsarioRequest request) {
        this.request = request;
    }

    public SmartPlayOptions getSmartPlayOptions() {
        return smartPlayOptions;
    }

    public void setSmartPlayOptions(SmartPlayOptions smartPlayOptions) {
        this.smartPlayOptions = smartPlayOptions;
    }

    public void setFlowState(HomeFlowState flowState) {
        this.flowState = flowState;
    }

    public AutoSelection getAutoSelection() {
        return autoSelection;
    }

    public DeviceSelection getDeviceSelection() {
        return deviceSelection;
    }

    /** The layout that the workflow's cards show in. */
    public CardLayout getLayout() {
        return layout;
    }
}
