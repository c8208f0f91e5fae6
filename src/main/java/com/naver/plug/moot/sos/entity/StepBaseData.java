package com.naver.plug.moot.sos.entity;

/**
 * One step of posting; the workers move its phase on (DONE, CANCEL).
 */
public abstract class StepBaseData {
    private static int lastStepId;

    private final String stepId;
    public PostingPhase phase;

    protected StepBaseData(PostingPhase phase) {
        this.phase = phase;
        this.stepId = phase.name().toLowerCase() + "-" + (++lastStepId);
    }

    public String getStepId() {
        return stepId;
    }
}
