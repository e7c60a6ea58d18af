/*
 * Stand-in written for this project for the library kSOAP2 (org.ksoap2.serialization.SoapObject).
 * It is not the original library; it offers only what this app's code calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element with a namespace, a name and named properties in the order they were added.
 */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * Adds a property; its value is written as text (a null value as nil).
     *
     * @return this object
     */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
