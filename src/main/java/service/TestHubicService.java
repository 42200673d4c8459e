/*
 * Checks that listing the root of the storage's "default" container yields only top-level entries.
 * The constructor creates a local unittestfolder under the access's local storage, fetches the
 * application's MeldaToService and runs testRootFolder at once, ignoring its result.
 * testRootFolder prints each offending entry and returns false on any such entry or any exception.
 */
package service;

import android.app.Activity;

import com.meldato.MyApplication;

import hubic.Access;
import hubic.OpenstackConnector;

import java.io.File;
import java.util.ArrayList;

public class TestHubicService {

    Access acc;
    MeldaToService meldaToService;

    public TestHubicService(Activity ac, Access acc) {
        File f = new File(acc.getLocalStorage() + "unittestfolder/");
        this.acc = acc;
        f.mkdirs();
        meldaToService = ((MyApplication) ac.getApplication()).getMeldaToService();
        testRootFolder();
    }

    /**
     * Test to see if every folder in root does not contain a '/' inside its string
     */
    public boolean testRootFolder() {
        OpenstackConnector osc = new OpenstackConnector(acc);
        osc.setRoot("default");
        boolean success = true;
        try {
            ArrayList<String> arrayList = osc.listFolder("/");
            String oldPath = "/";
            for (String s : arrayList) {
                String s1 = s;
                if (s.length() > 0 && oldPath.length() > 0) {
                    // With oldPath "/" this keeps all but the last character, so "music/" becomes
                    // "music" and passes, while "a/b/" becomes "a/b" and is reported; empty
                    // entries skip this step.
                    s = s.substring(oldPath.length() - 1, s.length() - 1);
                }
                if (s.contains("/") && !s.endsWith("/")) {
                    System.out.println(s1 + " Shouldn't be there !");
                    success = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
