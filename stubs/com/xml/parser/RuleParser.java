// Stands in for com.xml.parser.RuleParser of the rule-based XML parser library that no registry
// serves: a namespace-aware SAX parse that calls each rule whose path matches the current element.
package com.xml.parser;

import com.xml.parser.rules.Rule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RuleParser<T> {

    private final Rule<T>[] rules;
    private volatile boolean stopped = false;

    public RuleParser(Rule<T>[] rules) {
        this.rules = rules;
    }

    /**
     * Reads the whole document, calling the rules on target; returns early after stop().
     */
    public void parse(InputStream input, T target) throws ParserException, IOException {
        stopped = false;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // A DOCTYPE must not make the parser fetch its DTD
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.newSAXParser().parse(input, new Handler(target));
        } catch (SAXException e) {
            if (!stopped)
                throw new ParserException(e);
        } catch (ParserConfigurationException e) {
            throw new ParserException(e);
        }
    }

    /**
     * Ends a running parse at the next element boundary; may be called from another thread.
     */
    public void stop() {
        stopped = true;
    }

    private final class Handler extends DefaultHandler {
        private final T target;
        private final StringBuilder path = new StringBuilder();
        private final ArrayList<Integer> pathLengths = new ArrayList<Integer>();
        private final ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();

        Handler(T target) {
            this.target = target;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            if (stopped)
                throw new SAXException("stopped");
            pathLengths.add(path.length());
            path.append('/');
            if (uri != null && uri.length() > 0)
                path.append('[').append(uri).append(']');
            path.append(localName);
            texts.add(new StringBuilder());
            String current = path.toString();
            for (Rule<T> rule : rules) {
                if (!rule.getPath().equals(current))
                    continue;
                if (rule.getType() == Rule.Type.TAG) {
                    rule.handleTag(true, target);
                } else if (rule.getType() == Rule.Type.ATTRIBUTE) {
                    String[] names = rule.getAttributes();
                    for (int i = 0; i < names.length; i++)
                        rule.handleParsedAttribute(i, attributeValue(attributes, names[i]), target);
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            texts.get(texts.size() - 1).append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (stopped)
                throw new SAXException("stopped");
            String current = path.toString();
            // Only the element's own text, and only when it holds more than whitespace
            String text = texts.remove(texts.size() - 1).toString();
            for (Rule<T> rule : rules) {
                if (!rule.getPath().equals(current))
                    continue;
                if (rule.getType() == Rule.Type.CHARACTER) {
                    if (text.trim().length() > 0)
                        rule.handleParsedCharacters(text, target);
                } else if (rule.getType() == Rule.Type.TAG) {
                    rule.handleTag(false, target);
                }
            }
            path.setLength(pathLengths.remove(pathLengths.size() - 1));
        }
    }

    /**
     * "[uri]local" matches that namespace and local name; a bare name matches the first
     * attribute with that local name in any namespace.
     */
    private static String attributeValue(Attributes attributes, String name) {
        if (name.startsWith("[")) {
            int end = name.indexOf(']');
            return attributes.getValue(name.substring(1, end), name.substring(end + 1));
        }
        for (int i = 0; i < attributes.getLength(); i++) {
            if (name.equals(attributes.getLocalName(i)))
                return attributes.getValue(i);
        }
        return null;
    }
}
