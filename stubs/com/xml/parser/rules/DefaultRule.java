// Stands in for the default rule class of the rule-based XML parser library that no registry
// serves: holds the type, path and attribute names, and ignores every callback until a subclass
// overrides the one its type uses.
package com.xml.parser.rules;

public class DefaultRule<T> implements Rule<T> {
    private final Type type;
    private final String path;
    private final String[] attributes;

    public DefaultRule(Type type, String path, String... attributes) {
        this.type = type;
        this.path = path;
        this.attributes = attributes;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String[] getAttributes() {
        return attributes;
    }

    @Override
    public void handleTag(boolean isStart, Object object) {
    }

    @Override
    public void handleParsedCharacters(String text, Object object) {
    }

    @Override
    public void handleParsedAttribute(int paramId, String value, Object object) {
    }
}
