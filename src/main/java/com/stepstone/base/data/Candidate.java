/*
 * Holds one candidate's profile and moves it between a database row, code and Android Parcels. The
 * cursor constructor expects columns in the order of Columns.PROFILE_QUERY_COLUMNS and reads them
 * through the PROFILE_*_INDEX constants. writeToParcel writes fields in the order the Parcel
 * constructor reads them, so each of these pairs must change together.
 */
package com.stepstone.base.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public final class Candidate implements Parcelable {

    /**
     * Extends BaseColumns so _ID is the standard "_id" column name.
     */
    public static class Columns implements BaseColumns {

        /**
         * The order here fixes the index constants below, from _ID at 0 through EMAIL at 5;
         * reordering one side means reordering the other.
         */
        public static final String[] PROFILE_QUERY_COLUMNS = {
                _ID,
                Columns.CANDIDATE_ID,
                Columns.PASSWORD,
                Columns.NAME,
                Columns.FIRSTNAME,
                Columns.EMAIL };


        public static final String DEFAULT_SORT_ORDER = Columns.CANDIDATE_ID + " ASC";
        public static final String LIMIT_1 = "LIMIT 1";

        public static final String CANDIDATE_ID = "candidate_id";
        /**
         * Builds the filter "candidate_id=1", which selects rows whose candidate_id equals 1.
         */
        public static final String WHERE_ENABLED = CANDIDATE_ID + "=1";

        public static final int PROFILE_ID_INDEX = 0;
        public static final int PROFILE_CANDIDATE_ID_INDEX = 1;
        public static final int PROFILE_PASSWORD_INDEX = 2;
        public static final int PROFILE_NAME_INDEX = 3;
        public static final int PROFILE_FIRSTNAME_INDEX = 4;
        public static final int PROFILE_EMAIL_INDEX = 5;

        public static final String PASSWORD = "password";
        public static final String NAME = "name";
        public static final String FIRSTNAME = "firstname";
        public static final String EMAIL = "email";

    }

    public int id;
    public int candidate_id;

    private String password;
    public String name;
    public String firstname;
    public String email;



    /**
     * Reads candidate_id, password, the names and email by index but never the _ID column, so id
     * keeps its default of 0.
     */
    public Candidate(Cursor cursor){
        candidate_id = cursor.getInt(Columns.PROFILE_CANDIDATE_ID_INDEX);
        password = cursor.getString(Columns.PROFILE_PASSWORD_INDEX);
        name = cursor.getString(Columns.PROFILE_NAME_INDEX);
        firstname = cursor.getString(Columns.PROFILE_FIRSTNAME_INDEX);
        email = cursor.getString(Columns.PROFILE_EMAIL_INDEX);
    }


    /**
     * The first name comes before the last name, and the last name is stored in name; swapping
     * them at a call site silently puts each name in the wrong field.
     */
    public Candidate(int candiadateId, String candidatePassword, String firstname, String lastName, String mailAdress){
        this.candidate_id = candiadateId;
        this.password = candidatePassword;
        this.name = lastName;
        this.firstname = firstname;
        this.email = mailAdress;
    }


    /**
     * Uses empty strings rather than null, so getters on a blank candidate return "".
     */
    public Candidate(){
        this.id = 0;
        this.candidate_id = 0;
        this.password = "";
        this.name = "";
        this.firstname = "";
        this.email = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match Candidate(Parcel): id, candidate_id, password, name, firstname, email.
        dest.writeInt(id);
        dest.writeInt(candidate_id);
        dest.writeString(password);
        dest.writeString(name);
        dest.writeString(firstname);
        dest.writeString(email);
    }

    public static final Parcelable.Creator<Candidate> CREATOR = new Parcelable.Creator<Candidate>(){

        @Override
        public Candidate createFromParcel(Parcel source) {
            return new Candidate(source);
        }

        @Override
        public Candidate[] newArray(int size) {
            return new Candidate[size];
        }

    };

    /**
     * Reads in the exact order writeToParcel wrote; Parcel data carries no field names, so any
     * mismatch shifts values into the wrong fields.
     */
    public Candidate(Parcel src) {
        id = src.readInt();
        candidate_id = src.readInt();
        password = src.readString();
        name = src.readString();
        firstname = src.readString();
        email = src.readString();
    }

    public int getCandidate_id() {
        return candidate_id;
    }

    public void setCandidate_id(int candidate_id) {
        this.candidate_id = candidate_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
