/*
 * Immutable value holding one instance row's fields, made only through Builder because the
 * constructor is private. InstancesDao.getValuesFromInstanceObject reads every getter to fill the
 * columns of the same names, except lastStatusChangeDate, which goes to the date column. Builder
 * fields start as null, or false for canEditWhenComplete, so anything never set is stored as null.
 */
package org.raltalor.collect.android.instances;

/**
 * A saved form instance, as stored in the instances table.
 */
public final class Instance {
    private final String displayName;
    private final String jrFormId;
    private final String jrVersion;
    private final String instanceFilePath;
    private final String status;
    /**
     * A boxed Long, so an unset date stays null rather than zero.
     */
    private final Long lastStatusChangeDate;
    /**
     * A primitive, so it is false when never set; it is written to the table as the text "true" or
     * "false".
     */
    private final boolean canEditWhenComplete;
    private final String caseId;
    private final String projectId;
    private final String siteId;
    private final String instanceUuid;
    /**
     * Kept in the notificationId column, which InstancesDao.getSavedNotificationIds lists back.
     */
    private final String notificationId;

    /**
     * Copies the builder's values at build time; later builder calls change only instances built
     * afterwards.
     */
    private Instance(Builder builder) {
        displayName = builder.displayName;
        jrFormId = builder.jrFormId;
        jrVersion = builder.jrVersion;
        instanceFilePath = builder.instanceFilePath;
        status = builder.status;
        lastStatusChangeDate = builder.lastStatusChangeDate;
        canEditWhenComplete = builder.canEditWhenComplete;
        caseId = builder.caseId;
        projectId = builder.projectId;
        siteId = builder.siteId;
        instanceUuid = builder.instanceUuid;
        notificationId = builder.notificationId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getJrFormId() {
        return jrFormId;
    }

    public String getJrVersion() {
        return jrVersion;
    }

    public String getInstanceFilePath() {
        return instanceFilePath;
    }

    public String getStatus() {
        return status;
    }

    public Long getLastStatusChangeDate() {
        return lastStatusChangeDate;
    }

    public boolean canEditWhenComplete() {
        return canEditWhenComplete;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getInstanceUuid() {
        return instanceUuid;
    }

    public String getNotificationId() {
        return notificationId;
    }

    /**
     * Each setter stores its value and returns the same builder for chaining; calling one twice
     * keeps the last value, and one builder can produce several instances.
     */
    public static class Builder {
        private String displayName;
        private String jrFormId;
        private String jrVersion;
        private String instanceFilePath;
        private String status;
        private Long lastStatusChangeDate;
        private boolean canEditWhenComplete;
        private String caseId;
        private String projectId;
        private String siteId;
        private String instanceUuid;
        private String notificationId;

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder jrFormId(String jrFormId) {
            this.jrFormId = jrFormId;
            return this;
        }

        public Builder jrVersion(String jrVersion) {
            this.jrVersion = jrVersion;
            return this;
        }

        public Builder instanceFilePath(String instanceFilePath) {
            this.instanceFilePath = instanceFilePath;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder lastStatusChangeDate(Long lastStatusChangeDate) {
            this.lastStatusChangeDate = lastStatusChangeDate;
            return this;
        }

        public Builder canEditWhenComplete(boolean canEditWhenComplete) {
            this.canEditWhenComplete = canEditWhenComplete;
            return this;
        }

        /**
         * The setters caseID, instanceUuID and notificationID differ in case from their fields and
         * getters, and chains must use these spellings.
         */
        public Builder caseID(String caseId) {
            this.caseId = caseId;
            return this;
        }

        public Builder projectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder siteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder instanceUuID(String instanceUuid) {
            this.instanceUuid = instanceUuid;
            return this;
        }

        public Builder notificationID(String notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        /**
         * Each call makes a new Instance from the current values; e.g. build, then
         * status("submitted"), then build again gives two instances that differ only in status.
         */
        public Instance build() {
            return new Instance(this);
        }
    }
}
