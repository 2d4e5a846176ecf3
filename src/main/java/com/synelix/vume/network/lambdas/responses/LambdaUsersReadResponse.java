/*
 * Holds a single DDBUser result, read and replaced through its getter and setter without checks.
 */
package com.synelix.vume.network.lambdas.responses;

import com.synelix.vume.network.ddb.records.DDBUser;

public class LambdaUsersReadResponse {

    private DDBUser result;

    public DDBUser getResult() {
        return result;
    }

    public void setResult(DDBUser result) {
        this.result = result;
    }
}
