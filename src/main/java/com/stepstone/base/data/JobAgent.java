/*
 * Pairs a job agent's numeric id with its name so both can travel in an Android Parcel, written id
 * first and read back in that same order.
 */
package com.stepstone.base.data;

import android.os.Parcel;
import android.os.Parcelable;

public class JobAgent implements Parcelable {

    private String jobAgentName;
    private int jobAgentId;

    /**
     * Leaves the id at 0 and the name null until the setters are called.
     */
    public JobAgent(){

    }

    public JobAgent(int id, String name){
        this.jobAgentId = id;
        this.jobAgentName = name;
    }

    public JobAgent(Parcel source){
        this.jobAgentId = source.readInt();
        this.jobAgentName = source.readString();
    }

    public String getJobAgentName() {
        return jobAgentName;
    }

    public void setJobAgentName(String jobAgentName) {
        this.jobAgentName = jobAgentName;
    }

    public int getJobAgentId() {
        return jobAgentId;
    }

    public void setJobAgentId(int jobAgentId) {
        this.jobAgentId = jobAgentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay id then name to match JobAgent(Parcel).
        dest.writeInt(this.jobAgentId);
        dest.writeString(this.jobAgentName);
    }

    public static final Parcelable.Creator<JobAgent> CREATOR = new Parcelable.Creator<JobAgent>(){

        @Override
        public JobAgent createFromParcel(Parcel source) {
            return new JobAgent(source);
        }

        @Override
        public JobAgent[] newArray(int size) {
            return new JobAgent[size];
        }

    };
}
