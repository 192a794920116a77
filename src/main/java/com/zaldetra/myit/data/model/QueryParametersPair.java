package com.zaldetra.myit.data.model;

/**
 * Pairs a parameter name with a typed value, both set only in the constructor.
 */
public class QueryParametersPair<Type> {
    private String name;
    private Type value;

    public QueryParametersPair(String name, Type value) {
        this.name = name;
        this.value = value;
    }
}
