/*
 * Carries the CrashMetadata of a native crash report; getMetadata returns whatever setMetadata
 * last stored, or null before any call.
 */
package app.crash;

import metadata.CrashMetadata;

import java.util.Date;

public class NativeCrashReport {
    private CrashMetadata metadata;

    public CrashMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(CrashMetadata metadata) {
        this.metadata = metadata;
    }

    public void setStartDate(Date startDate) {

    }

    public void setEndDate(Date endDate) {

    }

    public void setVersion(String version) {

    }

    public void setPackageName(String appPackage) {

    }

    public void setPlatform(String platform) {

    }
}
