/*
 * A one-argument function that maps a value of type T to type U.
 */
package com.brarato.form.model.helpers;

public interface Convert<T, U> {

    U apply(T t);

}
