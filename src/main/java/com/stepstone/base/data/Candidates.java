/*
 * Static helpers that load a Candidate from the local database. Each one opens a
 * StepstoneDbAdapter for reading, fetches one candidate and closes the adapter before returning
 * the result.
 */
package com.stepstone.base.data;

import android.content.ContentResolver;
import android.content.Context;

import com.stepstone.base.db.StepstoneDbAdapter;

public class Candidates {

	public static void addCandidate(Context appContenxt, int candidateId, String name, String firstname, String email) {
	}
	

	public static Candidate getCandidate(Context appContenxt) {
		StepstoneDbAdapter db = new StepstoneDbAdapter(appContenxt);
        db.openForRead();
        // Passes -1 rather than a caller-supplied id; the result depends on how fetchCandidate
        // treats that value.
        Candidate _cand = db.fetchCandidate(-1);
        db.close();

        return _cand;
	}

    public static Candidate getCandidate(Context appContenxt, int candidateId) {
        StepstoneDbAdapter db = new StepstoneDbAdapter(appContenxt);
        db.openForRead();
        Candidate _cand = db.fetchCandidate(candidateId);
        db.close();

        return _cand;
    }


    public static void deleteCandidate(ContentResolver cr, int candidateId) {

	}
}
