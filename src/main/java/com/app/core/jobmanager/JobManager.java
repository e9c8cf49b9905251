package com.app.core.jobmanager;

import android.content.Context;

import com.app.core.jobmanager.dependencies.ContextDependent;
import com.app.core.jobmanager.dependencies.JobInjector;
import com.app.core.jobmanager.requirements.Requirement;
import com.app.core.jobmanager.requirements.RequirementListener;
import com.app.core.jobmanager.requirements.RequirementProvider;
import com.app.core.jobmanager.serialization.JobCreator;
import com.beltadex.ant.log.LogUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A queue of background jobs run by a fixed number of consumer threads.
 * <ul>
 * <li>A job runs only while all its requirements are present; the requirement providers wake the
 * queue when what they watch changes.</li>
 * <li>Jobs of one group run one at a time, in the order they were added.</li>
 * <li>A failed run is tried again, after a short pause, while the job says so and has runs left; if
 * its requirements went away meanwhile it waits in the queue for them.</li>
 * <li>Persistent jobs are stored (through the {@link JobCreator}) in a database named after the
 * manager until they finish, and are queued again when the next manager of that name is built.</li>
 * </ul>
 */
public class JobManager implements RequirementListener {

    private static final String TAG = JobManager.class.getSimpleName();

    /** Pause before the second run of a failed job; each further run waits one step longer. */
    private static final long RETRY_PAUSE_MS = 1000;

    private enum Result { SUCCESS, FAILURE, DEFERRED }

    private final Context         context;
    private final JobInjector     injector;
    private final JobCreator      creator;
    private final JobStorage      storage;
    private final ExecutorService eventExecutor;

    /** Jobs waiting to run, oldest first; guarded by this. */
    private final LinkedList<Job> queue        = new LinkedList<>();
    /** Groups that have a job running now; guarded by this. */
    private final Set<String>     activeGroups = new HashSet<>();

    private JobManager(Builder builder) {
        this.context       = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        this.injector      = builder.injector;
        this.creator       = builder.creator;
        this.storage       = new JobStorage(context, builder.name);
        this.eventExecutor = Executors.newSingleThreadExecutor(daemonThreads(builder.name + "-events"));

        for (RequirementProvider provider : builder.providers) {
            provider.setListener(this);
        }

        // Restoring goes first on the event thread, so jobs stored by an earlier process keep their
        // place before any job added from now on.
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                restorePersistentJobs();
            }
        });

        for (int i = 0; i < builder.consumerThreads; i++) {
            Thread consumer = new Thread(new Consumer(), builder.name + "-consumer-" + i);
            consumer.setDaemon(true);
            consumer.start();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Queues a job. Off the caller's thread it is stored (when persistent), given its
     * dependencies, told {@link Job#onAdded()}, and queued. A job that can't be stored or given
     * its dependencies is canceled.
     */
    public void add(final Job job) {
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (job.isPersistent()) {
                        job.setPersistentId(storage.store(creator.serialize(job)));
                    }
                    if (injector != null) {
                        injector.injectDependencies(job);
                    }
                    job.onAdded();
                    enqueue(job);
                } catch (IOException | RuntimeException e) {
                    LogUtil.warn(TAG, e);
                    if (job.getPersistentId() != 0) {
                        storage.remove(job.getPersistentId());
                    }
                    job.onCanceled();
                }
            }
        });
    }

    @Override
    public synchronized void onRequirementStatusChanged() {
        notifyAll();
    }

    private void restorePersistentJobs() {
        Map<Long, String> stored;
        try {
            stored = storage.getAll();
        } catch (RuntimeException e) {
            LogUtil.warn(TAG, e);
            return;
        }
        for (Map.Entry<Long, String> item : stored.entrySet()) {
            try {
                Job job = creator.deserialize(item.getValue());
                job.setPersistentId(item.getKey());
                giveContext(job);
                if (injector != null) {
                    injector.injectDependencies(job);
                }
                enqueue(job);
            } catch (IOException | RuntimeException e) {
                LogUtil.warn(TAG, "Dropping a stored job that can't be read: " + e);
                storage.remove(item.getKey());
            }
        }
        if (!stored.isEmpty()) {
            LogUtil.info(TAG, "Restored " + stored.size() + " stored job(s)");
        }
    }

    /** What a stored job lost: the Context of the job and of its requirements. */
    private void giveContext(Job job) {
        if (job instanceof ContextDependent) {
            ((ContextDependent) job).setContext(context);
        }
        for (Requirement requirement : job.getRequirements()) {
            if (requirement instanceof ContextDependent) {
                ((ContextDependent) requirement).setContext(context);
            }
        }
    }

    private synchronized void enqueue(Job job) {
        queue.add(job);
        notifyAll();
    }

    /**
     * Waits for the oldest job whose requirements are present and whose group is free. A job is
     * passed over while an older job of its group is still waiting, so a group keeps its order.
     */
    private synchronized Job takeNext() throws InterruptedException {
        while (true) {
            Set<String>   waitingGroups = new HashSet<>();
            Iterator<Job> iterator      = queue.iterator();
            while (iterator.hasNext()) {
                Job    job     = iterator.next();
                String groupId = job.getGroupId();
                boolean groupFree = groupId == null || (!activeGroups.contains(groupId) && !waitingGroups.contains(groupId));
                if (groupFree && job.isRequirementsMet()) {
                    iterator.remove();
                    if (groupId != null) activeGroups.add(groupId);
                    return job;
                }
                if (groupId != null) waitingGroups.add(groupId);
            }
            wait();
        }
    }

    /** Ends a run: a deferred job goes back to the front of the queue; its group is free again. */
    private synchronized void finish(Job job, Result result) {
        if (job.getGroupId() != null) {
            activeGroups.remove(job.getGroupId());
        }
        if (result == Result.DEFERRED) {
            queue.addFirst(job);
        }
        notifyAll();
    }

    private Result runJob(Job job) throws InterruptedException {
        while (job.getRunIteration() < job.getRetryCount()) {
            if (job.getRunIteration() > 0) {
                Thread.sleep(RETRY_PAUSE_MS * job.getRunIteration());
            }
            try {
                job.onRun();
                return Result.SUCCESS;
            } catch (Exception e) {
                LogUtil.warn(TAG, job.getClass().getSimpleName() + " run " + (job.getRunIteration() + 1) + " failed: " + e);
                job.onRetry();
                if (e instanceof RuntimeException || !job.onShouldRetry(e)) {
                    return Result.FAILURE;
                }
                if (!job.isRequirementsMet()) {
                    return Result.DEFERRED;
                }
            }
        }
        return Result.FAILURE;
    }

    private class Consumer implements Runnable {
        @Override
        public void run() {
            while (true) {
                Job job;
                try {
                    job = takeNext();
                } catch (InterruptedException e) {
                    return;
                }
                Result result;
                try {
                    result = runJob(job);
                } catch (InterruptedException e) {
                    finish(job, Result.DEFERRED);
                    return;
                }
                if (result == Result.FAILURE) {
                    LogUtil.warn(TAG, job.getClass().getSimpleName() + " given up");
                    try {
                        job.onCanceled();
                    } catch (RuntimeException e) {
                        LogUtil.warn(TAG, e);
                    }
                }
                if (result != Result.DEFERRED && job.isPersistent()) {
                    try {
                        storage.remove(job.getPersistentId());
                    } catch (RuntimeException e) {
                        LogUtil.warn(TAG, e);
                    }
                }
                finish(job, result);
            }
        }
    }

    private static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public static class Builder {
        private final Context         context;
        private String                name;
        private JobInjector           injector;
        private JobCreator            creator;
        private RequirementProvider[] providers       = new RequirementProvider[0];
        private int                   consumerThreads = 1;

        private Builder(Context context) {
            this.context = context;
        }

        /** Names the manager's threads and its database of stored jobs. */
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withDependencyInjector(JobInjector injector) {
            this.injector = injector;
            return this;
        }

        public Builder withJobCreator(JobCreator creator) {
            this.creator = creator;
            return this;
        }

        public Builder withRequirementProviders(RequirementProvider... providers) {
            this.providers = providers;
            return this;
        }

        public Builder withConsumerThreads(int consumerThreads) {
            this.consumerThreads = consumerThreads;
            return this;
        }

        public JobManager build() {
            if (name == null) {
                throw new IllegalArgumentException("A job manager needs a name");
            }
            if (creator == null) {
                throw new IllegalArgumentException("A job manager needs a job creator");
            }
            if (consumerThreads < 1) {
                throw new IllegalArgumentException("A job manager needs at least one consumer thread");
            }
            return new JobManager(this);
        }
    }
}
