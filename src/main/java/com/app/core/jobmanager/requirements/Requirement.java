package com.app.core.jobmanager.requirements;

import java.io.Serializable;

/**
 * A condition a job needs before it may run (a network, for instance). It is stored with the job.
 */
public interface Requirement extends Serializable {

    boolean isPresent();
}
