/*
 * Runs a repeating task on a java.util.Timer. Each start cancels any previous timer and creates a
 * new one. It then calls the begin listener on the caller's thread and schedules circleToDo on the
 * timer thread, first after delay ms and then every period ms. Both listeners are read when used,
 * so they may be set or replaced after construction.
 */
package com.cyroza.ecp.other;

import java.util.Timer;
import java.util.TimerTask;

public class TimerInstance
{
    private Timer mTimer;
    private long delay;
    private long period;

    private ITimerToDo mITimerToDo;

    private IBeginListner mIBeginListner;

    public TimerInstance(long delay, long period)
    {
        this.delay = delay;
        this.period = period;
    }

    public void startPlayCircleBanner()
    {
        // A cancelled Timer cannot schedule again, which is why every start builds a fresh one
        // after stopping the old.
        stopPlayCircleBanner();

        mTimer = new Timer();

        if (mIBeginListner != null)
            mIBeginListner.begin();

        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (mITimerToDo != null)
                    mITimerToDo.circleToDo(TimerInstance.this);
            }
        }, delay, period);
    }

    public void stopPlayCircleBanner()
    {
        // The field keeps the cancelled timer until the next start replaces it.
        if (mTimer != null)
            mTimer.cancel();
    }

    public void setmITimerToDo(ITimerToDo mITimerToDo)
    {
        this.mITimerToDo = mITimerToDo;
    }

    public void setmIBeginListner(IBeginListner mIBeginListner)
    {
        this.mIBeginListner = mIBeginListner;
    }

    public interface ITimerToDo
    {
        void circleToDo(TimerInstance instance);
    }

    public interface IBeginListner
    {
        void begin();
    }
}
