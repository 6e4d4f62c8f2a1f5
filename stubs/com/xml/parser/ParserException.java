// Stands in for com.xml.parser.ParserException of the rule-based XML parser library that no
// registry serves: the error RuleParser.parse throws for a document it cannot read as XML.
package com.xml.parser;

public class ParserException extends Exception {
    public ParserException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
