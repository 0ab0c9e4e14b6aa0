package com.valvovia.smartremote.remotecontrol.cast.service;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

/**
 * Job that starts NetworkService and schedules the next job, so the work repeats for as long as
 * jobs keep running.
 */
@SuppressLint("SpecifyJobSchedulerIdRange")
public final class NetJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        UiUtils.logDebug("castnet12345_", "onStartJob");
        Intent intent = new Intent(getApplicationContext(), NetworkService.class);
        try {
            getApplicationContext().startService(intent);
        } catch (IllegalStateException e) {
            // From Android 8 a background app may not start a service; the next run tries again.
            e.printStackTrace();
        }
        // Schedules the next run from inside this one; without it the job would run only once.
        UiUtils.scheduleNetworkJob(getApplicationContext());
        // The work is done once the service is started, so the job is finished here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job when it is stopped early.
        return true;
    }
}
