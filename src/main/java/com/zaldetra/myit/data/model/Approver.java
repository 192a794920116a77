package com.zaldetra.myit.data.model;

/**
 * An approver of an approval (APPROVER table): ApprovementBase's status, justification and
 * detailId, and the approver's name.
 */
public class Approver extends ApprovementBase {

    private String name;

    public String getName() {
        return name;
    }
}
