// Stand-in for the SensorsData runtime aspect FragmentAspectj: onCreateView's around advice proceeds and
// returns the woven method's view; a resumed or shown fragment is recorded as $AppViewScreen.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

public class FragmentAspectj {
    private static final FragmentAspectj INSTANCE = new FragmentAspectj();

    public static FragmentAspectj aspectOf() { return INSTANCE; }

    public Object fragmentOnCreateViewMethod(ProceedingJoinPoint joinPoint) {
        try {
            return joinPoint.proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    public void onResumeMethod(JoinPoint joinPoint) { AspectTrack.track("$AppViewScreen", joinPoint); }

    public void onHiddenChangedMethod(JoinPoint joinPoint) {
        if (Boolean.FALSE.equals(joinPoint.getArgs().length > 0 ? joinPoint.getArgs()[0] : null)) AspectTrack.track("$AppViewScreen", joinPoint);
    }
}
