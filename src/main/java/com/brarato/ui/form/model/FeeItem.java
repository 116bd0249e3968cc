/*
 * Holds one fee line's fixed index, its changeable type and its nullable price. Server is a
 * separate pair holding a plain type id and a price. The index is final and set only by the
 * constructor, while type and price change through setters.
 */
package com.brarato.ui.form.model;

import com.brarato.service.entity.litepal.IdentifiableModel;

import java.io.Serializable;

/**
 * A fee or deposit line: its type and price; Server is the line as the contract's JSON holds it.
 */
public class FeeItem implements Serializable {
    private final Number index;
    private IdentifiableModel type;
    /**
     * Null means no price has been entered, which FeeItemRule reports with a different message
     * than a price that is too low.
     */
    private Float price;

    public FeeItem(Number index, IdentifiableModel type, Float price) {
        this.index = index;
        this.type = type;
        this.price = price;
    }

    public Number getIndex() {
        return index;
    }

    public IdentifiableModel getType() {
        return type;
    }

    public void setType(IdentifiableModel type) {
        this.type = type;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public static class Server {
        private Integer type;
        private Float price;

        public Server(Integer type, Float price) {
            this.type = type;
            this.price = price;
        }

        public Integer getType() {
            return type;
        }

        public Float getPrice() {
            return price;
        }
    }
}
