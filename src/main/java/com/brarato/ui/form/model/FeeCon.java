/*
 * Holds one fee condition (a fee type, a billing cycle and an amount) and turns it into an ID-only
 * Server object. The four-argument constructor looks up the cycle by numeric ID in the list from
 * UserManager. server() returns null unless all three parts are set.
 */
package com.brarato.ui.form.model;

import com.brarato.common.UserManager;
import com.brarato.service.entity.litepal.IdentifiableModel;

import java.io.Serializable;
import java.util.List;

public class FeeCon implements Serializable {
    private IdentifiableModel feeType;
    private IdentifiableModel feeCycle;
    private Float fee;

    public void setFeeType(IdentifiableModel feeType) {
        this.feeType = feeType;
    }

    public void setFee(Float fee) {
        this.fee = fee;
    }

    public IdentifiableModel getFeeType() {
        return feeType;
    }

    public void setFeeCycle(IdentifiableModel feeCycle) {
        this.feeCycle = feeCycle;
    }

    public IdentifiableModel getFeeCycle() {
        return feeCycle;
    }

    public Float getFee() {
        return fee;
    }

    public FeeCon(IdentifiableModel feeType, IdentifiableModel feeCycle, Float fee) {
        this.feeType = feeType;
        this.feeCycle = feeCycle;
        this.fee = fee;
    }

    /**
     * feePeriodID must not be null, since it is unboxed in the comparisons below. ID 99 is looked
     * up as 14. If no model in the list has a matching ID, feeCycle stays null and server() will
     * then return null.
     */
    public FeeCon(IdentifiableModel feeType, Integer feePeriodID, Float fee,boolean withZero) {
        this.feeType = feeType;
        this.fee = fee;
        if (feePeriodID == 99) {
            feePeriodID = 14;
        }

        IdentifiableModel feeCycle = null;
        // withZero is passed on unchanged and chooses which cycle list is searched.
        List<IdentifiableModel> list = UserManager.INSTANCE.feeOnCycleList(withZero);
        for (IdentifiableModel model : list) {
            if (model.getID() == feePeriodID.intValue()) {
                feeCycle = model;
                break;
            }
        }

        this.feeCycle = feeCycle;
    }


    private boolean isValid() {
        return feeType != null && feeCycle != null && fee != null;
    }

    public Server server() {
        if (isValid())
            return new Server(feeType.getID(), feeCycle.getID(), fee);
        else
            return null;
    }


    /**
     * Inner, non-static class, so each instance keeps a reference to its FeeCon. Its constructor
     * is package-private, and server() builds it from the IDs of the type and the cycle.
     */
    public class Server {
        private Integer feeType;
        private Integer feeCycle;
        private Float fee;

        Server(Integer feeType, Integer feeCycle, Float fee) {
            this.feeType = feeType;
            this.feeCycle = feeCycle;
            this.fee = fee;
        }

        public Integer getFeeType() {
            return feeType;
        }

        public Integer getFeeCycle() {
            return feeCycle;
        }

        public Float getFee() {
            return fee;
        }
    }

}
