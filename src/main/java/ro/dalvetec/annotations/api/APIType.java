package ro.dalvetec.annotations.api;

public enum APIType { INTERNAL, EXTENDABLE, NOT_EXTENDABLE }
