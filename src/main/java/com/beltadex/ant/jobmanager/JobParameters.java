package com.beltadex.ant.jobmanager;

import com.app.core.jobmanager.requirements.Requirement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How a job is to be run: what it needs first, whether it outlives the process, how many times it
 * may run, and the group whose jobs run one at a time in the order they were added.
 */
public class JobParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Requirement> requirements;
    private final boolean           persistent;
    private final int               retryCount;
    private final String            groupId;

    private JobParameters(List<Requirement> requirements, boolean persistent, int retryCount, String groupId) {
        this.requirements = requirements;
        this.persistent   = persistent;
        this.retryCount   = retryCount;
        this.groupId      = groupId;
    }

    public List<Requirement> getRequirements() {
        return requirements;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final List<Requirement> requirements = new ArrayList<>();
        private boolean                 persistent   = false;
        private int                     retryCount   = 5;
        private String                  groupId      = null;

        public Builder withRequirement(Requirement requirement) {
            requirements.add(requirement);
            return this;
        }

        /** The job is stored until it has finished, and runs again after a restart. */
        public Builder withPersistence() {
            persistent = true;
            return this;
        }

        /** How many times the job may run in all (5 unless set). */
        public Builder withRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder withGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public JobParameters create() {
            return new JobParameters(Collections.unmodifiableList(new ArrayList<>(requirements)), persistent, retryCount, groupId);
        }
    }
}
