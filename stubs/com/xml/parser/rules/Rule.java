// Stands in for com.xml.parser.rules.Rule of the rule-based XML parser library that no registry
// serves: one rule that RuleParser calls back for the element found at its path.
package com.xml.parser.rules;

public interface Rule<T> {

    /**
     * TAG rules hear the start and the end of their element, CHARACTER rules get its text and
     * ATTRIBUTE rules get the attributes they list.
     */
    enum Type {TAG, CHARACTER, ATTRIBUTE}

    Type getType();

    /**
     * Element path such as "/rss/channel/item/title"; an element in a namespace is written
     * "[namespace-uri]localName".
     */
    String getPath();

    /**
     * Attribute names an ATTRIBUTE rule asks for, as "[namespace-uri]localName" or a bare local
     * name that matches in any namespace.
     */
    String[] getAttributes();

    void handleTag(boolean isStart, Object object);

    void handleParsedCharacters(String text, Object object);

    /**
     * Called once per listed attribute, paramId being its index in getAttributes(); value is null
     * when the element lacks that attribute.
     */
    void handleParsedAttribute(int paramId, String value, Object object);
}
