/*
 * Schedules a repeating job that starts EdgeService each time it runs and then finishes at once.
 */
package com.selrador.edgepanel.s9.edgeslide.service.daemon;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.selrador.edgepanel.s9.edgeslide.service.EdgeService;

/**
 * Keep-alive job (API 21 and up): every run starts EdgeService again.
 */
public class JobService extends android.app.job.JobService {

    /**
     * A fixed id, so a later schedule call with the same id replaces the pending job and repeated
     * scheduleJob calls leave a single job.
     */
    private static final int JOB_ID = 1;

    /** The system stretches the period to its minimum (15 minutes from API 24). */
    public static void scheduleJob(Context context) {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobService.class))
                .setPeriodic(120 * 1000)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, EdgeService.class));
        // false tells the system the work is already done, because startService returns straight
        // away.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks the system not to reschedule the job if it is stopped early.
        return false;
    }
}
