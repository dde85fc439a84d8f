/*
 * Bundles a combined scene with its actions, its conditions and a list of further scenes, so all
 * the parts travel together as one serializable object.
 */
package com.rentanex.model;

import java.io.Serializable;
import java.util.List;

public class CombineScenDetailData implements Serializable {
    private CombineScenData scenData;
    /**
     * The lists are stored by reference, not copied, so later changes the caller makes to a list
     * show up here. Each field is null until set, and serializing this object also writes the list
     * elements, so each element type must itself be serializable.
     */
    private List<ActionData> actions;
    private List<ConditionData> conditions;
    private List<CombineScenData> scens;

    public CombineScenData getScenData() {
        return scenData;
    }

    public void setScenData(CombineScenData scenData) {
        this.scenData = scenData;
    }

    public List<ActionData> getActions() {
        return actions;
    }

    public void setActions(List<ActionData> actions) {
        this.actions = actions;
    }

    public List<ConditionData> getConditions() {
        return conditions;
    }

    public void setConditions(List<ConditionData> conditions) {
        this.conditions = conditions;
    }

    public void setScens(List<CombineScenData> scens) {
        this.scens = scens;
    }
}
