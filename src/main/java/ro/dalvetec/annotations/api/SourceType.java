package ro.dalvetec.annotations.api;

public enum SourceType { PRIVATE, PUBLIC }
