/*
 * Stand-in written for this project for the library kSOAP2 (org.ksoap2.serialization.SoapPrimitive).
 * It is not the original library; it offers only what this app's code calls.
 */
package org.ksoap2.serialization;

/**
 * A SOAP element that holds only text.
 */
public class SoapPrimitive {

    final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    /**
     * @return the element's text
     */
    @Override
    public String toString() {
        return value;
    }
}
