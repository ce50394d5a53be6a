package com.valtevik.tokenmarker.xml;

/** The token marker of XML text documents (the syntax document keeps it for the kind of text it holds). */
public class XMLLexerTokenMarker {
}
