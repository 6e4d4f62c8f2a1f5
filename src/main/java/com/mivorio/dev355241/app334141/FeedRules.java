/*
 * Builds the list of XML parser rules that turn RSS 2.0, RDF, Netscape RDF or Atom feeds into rows
 * of entries. A RuleSet subclass supplies the element paths for one format. addRules turns each of
 * those paths into a text rule, then adds an item-tag rule and the format's extra, YouTube or
 * media rules. Every rule writes into the same FeedItem object that is passed to the parser, so
 * fields collect across an item's child elements until its end tag. On that end tag the item is
 * completed with fallbacks and given a plain-text summary and an optional downloaded thumbnail. It
 * is then inserted through the item's ContentResolver.
 */
package com.mivorio.dev355241.app334141;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.xml.parser.rules.DefaultRule;
import com.xml.parser.rules.Rule;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Apart from addRules, which must be called on an instance, every member here is static or a
 * nested rule set.
 */
public final class FeedRules {

    /**
     * Adds a character rule for elementPath that stores the element's text under the field name.
     * Only leading whitespace is removed, so "  Hi there \n" is stored as "Hi there \n". Rules are
     * appended, so several paths may feed the same field.
     */
    public static void addTextRule(ArrayList<Rule<FeedItem>> rules, final String name, String elementPath) {
        rules.add(new DefaultRule(Rule.Type.CHARACTER, elementPath) {
            @Override
            public final void handleParsedCharacters(String parsedString, Object object) {
                ((FeedItem) object).setField(name, parsedString.replaceAll("^\\s+", ""));
            }
        });
    }

    /**
     * Describes one feed format. getPathMap maps field names to element paths that addRules reads,
     * with the key "ITEM" for the item element itself. getItemPath is the item element's path,
     * which the media and YouTube rules build on. Paths put a namespace URI in brackets before the
     * local name. addExtraRules is a hook for format-specific rules, and the default adds none.
     */
    abstract static class RuleSet {
        public abstract Map<String, String> getPathMap();
        public abstract String getItemPath();

        /**
         * Media RSS group element inside the item; the group thumbnail rule and all YouTube rules
         * hang off this path.
         */
        public String getGroupPath() {
            return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
        }

        public void addExtraRules(ArrayList<Rule<FeedItem>> rules) { }

        /**
         * Adds thumbnail and media-link rules under the item path, several of which can set thumb
         * for the same item. addContentRule adds the media:content rule, and addGroupRule adds the
         * media:group thumbnail rule.
         */
        public void addMediaRules(ArrayList<Rule<FeedItem>> rules, boolean addGroupRule,
                                  boolean addContentRule) {
            rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url") {
                @Override
                public void handleParsedAttribute(int paramId, String value, Object object) {
                    ((FeedItem) object).setField("thumb", value);
                }

            });
            // Same as the rule above, but for the namespace URI written without its trailing
            // slash, so both spellings match.
            rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", "url") {
                @Override
                public void handleParsedAttribute(int paramId, String value, Object object) {
                    ((FeedItem) object).setField("thumb", value);
                }

            });
            // Thumbnails nested inside a media:content element also feed thumb.
            rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", "url") {
                @Override
                public void handleParsedAttribute(int paramId, String value, Object object) {
                    ((FeedItem) object).setField("thumb", value);
                }

            });
            // Attributes arrive by index in the order declared here: 0 type, 1 url, 2 length. The
            // decision runs when the url arrives and uses the type stored before it. length falls
            // into the default case and is ignored.
            rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, getItemPath() + "/enclosure", "type", "url", "length") {
                // Kept on the rule instance rather than the item, so the value remains from one
                // enclosure element to the next until it is overwritten.
                private String type = "";
                private String url = "";

                @Override
                public void handleParsedAttribute(int paramId, String value, Object object) {
                    FeedItem target = (FeedItem) object;
                    switch (paramId) {
                        default:
                            return;
                        case 0:
                            type = value;
                            return;
                        case 1:
                            url = value;
                            break;
                    }
                    // Any type containing "image", e.g. "image/jpeg", makes the enclosure URL the
                    // thumbnail; an "audio/mpeg" enclosure leaves thumb alone.
                    if (type != null && type.indexOf("image") != -1) {
                        target.setField("thumb", url);
                        return;
                    }
                }

            });
            if (addContentRule) {
                // Here url is index 0 and type is index 1, so the check runs when the type arrives
                // and uses the url stored just before it.
                rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", "url", "type") {
                    private String type = "";
                    private String url = "";

                    @Override
                    public void handleParsedAttribute(int paramId, String value, Object object) {
                        FeedItem target = (FeedItem) object;
                        switch (paramId) {
                            case 0:
                                url = value;
                                return;
                            case 1:
                                type = value;
                                if (type != null && type.indexOf("image") != -1) {
                                    // An image media:content supplies thumb only when thumb is
                                    // still empty, but it always becomes the media link.
                                    if ("".equals(target.thumb))
                                        target.setField("thumb", url);
                                    target.setField("media_link", url);
                                }
                                return;
                        }
                    }

                });
            }
            // Atom links inside an RSS item, with index 0 type, 1 rel and 2 href; both decisions
            // wait for href.
            rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, getItemPath() + "/[http://www.w3.org/2005/Atom]link", "type", "rel", "href") {
                private String type = "";
                private String rel = "";
                private String href = "";

                @Override
                public void handleParsedAttribute(int paramId, String value, Object object) {
                    FeedItem target = (FeedItem) object;
                    switch (paramId) {
                        case 0:
                            type = value;
                            return;
                        case 1:
                            rel = value;
                            return;
                        case 2:
                            href = value;
                            // A link with rel "enclosure" and an image type sets both the media
                            // link and thumb.
                            if (type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure")) {
                                target.setField("media_link", href);
                                target.setField("thumb", href);
                            }
                            // A null or "text/html" type, together with a null, "self" or
                            // "alternate" rel, gives the item link. For example, rel="alternate"
                            // type="text/html" sets link, while rel="enclosure" does not.
                            if ((type == null) || (type.equals("text/html"))) {
                                if ((rel == null) || (rel.equals("self")) || (rel.equals("alternate")))
                                    target.setField("link", value);
                                return;
                            }
                            break;
                    }
                }
            });
            // The RSS image element's text also feeds thumb, whether it sits in a nested url child
            // or in the image element itself.
            addTextRule(rules, "thumb", getItemPath() + "/image/url");
            addTextRule(rules, "thumb", getItemPath() + "/image");
            // When called from addRules this flag is always true, because that call passes
            // !addYouTubeRules only in the branch where addYouTubeRules is false.
            if (addGroupRule)
                rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url") {
                    @Override
                    public void handleParsedAttribute(int paramId, String value, Object object) {
                        ((FeedItem) object).setField("thumb", value);
                    }

                });
        }

        /**
         * Rules for Media RSS group content in the YouTube style. They add the group thumbnail, a
         * media link chosen by format, the upload date as updated and the group description.
         */
        public void addYoutubeRules(ArrayList<Rule<FeedItem>> rules) {
            rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url") {
                @Override
                public void handleParsedAttribute(int paramId, String value, Object object) {
                    ((FeedItem) object).setField("thumb", value);
                }
            });
            // Index 0 is url and index 1 is format. Only content whose format attribute is exactly
            // "5" becomes the media link, using the url stored just before it.
            rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", "url", "[http://gdata.youtube.com/schemas/2007]format") {
                private String url = "";
                private String format = "";

                @Override
                public void handleParsedAttribute(int paramId, String value, Object object) {
                    FeedItem target = (FeedItem) object;
                    switch (paramId) {
                        default:
                            return;
                        case 0:
                            url = value;
                            return;
                        case 1:
                            format = value;
                            if (format != null && format.equals("5")) {
                                target.setField("media_link", url);
                            }
                            return;
                    }
                }
            });
            // The upload date fills updated, which the item-end rule uses as pubDate when no
            // publication date was parsed.
            addTextRule(rules, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
            addTextRule(rules, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
        }
    }

    /**
     * RSS 0.9 RDF paths. There is no content or encoded entry, and no extra rules are added.
     */
    public static final class NetscapeRules extends RuleSet {
        @Override
        public Map<String, String> getPathMap() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://my.netscape.com/rdf/simple/0.9/]item/[http://my.netscape.com/rdf/simple/0.9/]title");
            map.put("link", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://my.netscape.com/rdf/simple/0.9/]item/[http://my.netscape.com/rdf/simple/0.9/]link");
            map.put("description", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://my.netscape.com/rdf/simple/0.9/]item/[http://my.netscape.com/rdf/simple/0.9/]description");
            map.put("pubdate", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://my.netscape.com/rdf/simple/0.9/]item/[http://purl.org/dc/elements/1.1/]date");
            map.put("ITEM", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://my.netscape.com/rdf/simple/0.9/]item");
            return map;
        }

        @Override
        public String getItemPath() {
            return "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://my.netscape.com/rdf/simple/0.9/]item";
        }
    }

    /**
     * RSS 1.0 RDF paths, including content:encoded, which the item-end rule copies into
     * description or content when either is empty.
     */
    public static final class RdfRules extends RuleSet {
        @Override
        public Map<String, String> getPathMap() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]item/[http://purl.org/rss/1.0/]title");
            map.put("link", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]item/[http://purl.org/rss/1.0/]link");
            map.put("description", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]item/[http://purl.org/rss/1.0/]description");
            map.put("encoded", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]item/[http://purl.org/rss/1.0/modules/content/]encoded");
            map.put("ITEM", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]item");
            map.put("pubdate", "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]item/[http://purl.org/dc/elements/1.1/]date");
            return map;
        }

        @Override
        public String getItemPath() {
            return "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]item";
        }
    }

    /**
     * RSS 2.0 paths, with the channel image and an optional media:content rule added in
     * addExtraRules.
     */
    public static final class Rss20Rules extends RuleSet {
        private boolean withMediaContent = false;

        /**
         * withMediaContent adds a media:content rule on the same path that addMediaRules uses when
         * addMediaContent is set, so both rules can be present together.
         */
        public Rss20Rules(boolean withMediaContent) {
            this.withMediaContent = withMediaContent;
        }

        @Override
        public Map<String, String> getPathMap() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", "/rss/channel/item/title");
            map.put("link", "/rss/channel/item/link");
            map.put("description", "/rss/channel/item/description");
            map.put("pubdate", "/rss/channel/item/pubDate");
            map.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
            map.put("ITEM", "/rss/channel/item");
            return map;
        }

        @Override
        public String getItemPath() {
            return "/rss/channel/item";
        }

        @Override
        public void addExtraRules(ArrayList<Rule<FeedItem>> rules) {
            // The channel image is a channel-level element, so this value stays on the item object
            // across items because reset does not clear it.
            addTextRule(rules, "channel_image", "/rss/channel/image/url");
            if (this.withMediaContent) {
                // Index 0 is url and index 1 is type. This rule sets only the media link, never
                // thumb, when the type contains "image".
                rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url", "type") {
                    private String url = "";
                    private String type = "";

                    @Override
                    public void handleParsedAttribute(int paramId, String value, Object object) {
                        FeedItem target = (FeedItem) object;
                        switch (paramId) {
                            case 0:
                                this.url = value;
                                return;
                            case 1:
                                this.type = value;
                                if (this.type != null && this.type.indexOf("image") != -1){
                                    target.setField("media_link", this.url);
                                }
                                return;
                        }
                    }

                });
            }
        }
    }

    /**
     * Atom 1.0 paths. Links, XHTML content, xml:base and the feed icon are added in addExtraRules.
     */
    public static final class AtomRules extends RuleSet {

        @Override
        public Map<String, String> getPathMap() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]title");
            // The item link comes from the origLink element in the namespace shown. Ordinary Atom
            // link elements are handled by the link rule in addExtraRules.
            map.put("link", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://rssnamespace.org/feedburner/ext/1.0]origLink");
            map.put("description", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]summary");
            map.put("content", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]content");
            // published fills pubdate and updated fills updated; the item-end rule falls back to
            // updated when pubdate keeps its default.
            map.put("pubdate", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]published");
            map.put("updated", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]updated");
            map.put("ITEM", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry");
            return map;
        }

        @Override
        public String getItemPath() {
            return "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry";
        }

        @Override
        public void addExtraRules(ArrayList<Rule<FeedItem>> rules) {
            // XHTML content is matched as the text of the div and of its a, p and p/a descendants,
            // each level as a separate rule on the content field.
            addTextRule(rules, "content", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]content/[http://www.w3.org/1999/xhtml]div");
            addTextRule(rules, "content", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]content/[http://www.w3.org/1999/xhtml]div/[http://www.w3.org/1999/xhtml]a");
            addTextRule(rules, "content", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]content/[http://www.w3.org/1999/xhtml]div/[http://www.w3.org/1999/xhtml]p");
            addTextRule(rules, "content", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]content/[http://www.w3.org/1999/xhtml]div/[http://www.w3.org/1999/xhtml]p/[http://www.w3.org/1999/xhtml]a");
            addTextRule(rules, "description", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]summary/[http://www.w3.org/1999/xhtml]div");
            addTextRule(rules, "description", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]summary/[http://www.w3.org/1999/xhtml]div/[http://www.w3.org/1999/xhtml]a");
            // The feed icon is a feed-level element, stored as the channel image that ends the
            // thumbnail fallback chain.
            addTextRule(rules, "channel_image", "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]icon");
            // xml:base on the entry and on the feed are stored separately as xmlbase and
            // feed_xmlbase. Only index 0 is declared, and a null value is skipped.
            rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry", "base") {
                @Override
                public void handleParsedAttribute(int paramId, String value, Object object) {
                    FeedItem target = (FeedItem) object;
                    switch (paramId) {
                        case 0:
                            if (value != null)
                                target.setField("xmlbase", value);
                        default:
                    }
                }

            });
            rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, "/[http://www.w3.org/2005/Atom]feed", "base"){
                @Override
                public void handleParsedAttribute(int paramId, String value, Object object) {
                    FeedItem target = (FeedItem) object;
                    switch (paramId) {
                        case 0:
                            if (value != null)
                                target.setField("feed_xmlbase", value);
                        default:
                    }
                }
            });
            // Order here is rel (0), type (1), href (2), unlike the Atom-link rule in
            // addMediaRules. Both decisions run once href arrives. A link with no type or
            // "text/html", and with no rel, "self" or "alternate", becomes the item link. An image
            // enclosure becomes both the media link and thumb.
            rules.add(new DefaultRule(Rule.Type.ATTRIBUTE, "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry/[http://www.w3.org/2005/Atom]link", "rel", "type", "href") {
                private String href = "";
                private String rel = "";
                private String type = "";

                @Override
                public void handleParsedAttribute(int paramId, String value, Object object) {
                    FeedItem target = (FeedItem) object;
                    switch (paramId) {
                        case 0:
                            rel = value;
                            return;
                        case 1:
                            type = value;
                            return;
                        case 2:
                            href = value;
                            if (type == null || type.equals("text/html")) {
                                if (rel == null || rel.equals("self") || rel.equals("alternate")) {
                                    target.setField("link", value);
                                }
                            }
                            if (type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure")) {
                                target.setField("media_link", value);
                                target.setField("thumb", value);
                            }
                            return;
                    }
                }

            });
        }
    }

    /**
     * Builds the full rule list for one format. It adds a text rule for each of title, link,
     * description, content, pubdate, updated and encoded that the path map contains, and a missing
     * key adds nothing. Next comes the item tag rule when "ITEM" is present, then the format's
     * extra rules. Last come either the YouTube rules or, only when those are off, the media
     * rules. addMediaContent matters only on the media path.
     */
    public final void addRules(ArrayList<Rule<FeedItem>> rules, RuleSet data, boolean addMediaRules, boolean addYouTubeRules, boolean addMediaContent) {
        Map<String, String> pathMap = data.getPathMap();
        String title = pathMap.get("title");
        if (title != null)
            addTextRule(rules, "title", title);

        String link = pathMap.get("link");
        if (link != null)
            addTextRule(rules, "link", link);

        String description = pathMap.get("description");
        if (description != null)
            addTextRule(rules, "description", description);

        String content = pathMap.get("content");
        if (content != null){
            addTextRule(rules, "content", content);
        }

        String pubDate = pathMap.get("pubdate");
        if (pubDate != null)
            addTextRule(rules, "pubdate", pubDate);

        String updated = pathMap.get("updated");
        if (updated != null)
            addTextRule(rules, "updated", updated);

        String encoded = pathMap.get("encoded");
        if (encoded != null)
            addTextRule(rules, "encoded", encoded);

        String itemPath = pathMap.get("ITEM");
        if (itemPath != null) {
            // Item tag: resets the item on start, stores it (and its thumbnail) on end
            rules.add(new DefaultRule(Rule.Type.TAG, itemPath) {
                @Override
                public final void handleTag(boolean isStart, Object object) {
                    FeedItem item = (FeedItem) object;
                    // The start tag clears the per-item fields so values from the previous item do
                    // not carry over. The end tag writes a row only while inItem is set.
                    if (isStart) {
                        item.reset();
                    } else if (item.inItem) {
                        ContentValues values = new ContentValues();
                        // encoded fills description and content when either is null or empty, so
                        // an item with only content:encoded gets both.
                        if ((item.description == null || item.description.equals("")) && item.encoded != null && !item.encoded.equals("")) {
                            item.description = item.encoded;
                        }
                        if ((item.content == null || item.content.equals("")) && item.encoded != null && !item.encoded.equals("")) {
                            item.content = item.encoded;
                        }
                        // A pubDate still equal to defaultDate means no date element was parsed.
                        // updated then stands in, and hasDate records whether any real date was
                        // found.
                        if (item.pubDate.equals(item.defaultDate)) {
                            if (item.updated == null || item.updated.equals("")) {
                                item.hasDate = false;
                            } else {
                                item.pubDate = item.updated;
                                item.hasDate = true;
                            }
                        } else {
                            item.hasDate = true;
                        }
                        // Thumbnail fallback chain, used only when thumbnails are enabled: the
                        // parsed thumb, then the media link, then an image extracted from
                        // description, content and encoded in that order, then the channel image.
                        // The && stops at the first extraction that returns true.
                        if (item.loadThumbnails && (item.thumb == null || item.thumb.equals(""))) {
                            item.thumb = item.mediaLink;
                        }
                        if (item.loadThumbnails && (item.thumb == null || item.thumb.equals(""))
                                && !item.extractThumbnail(item.description) && !item.extractThumbnail(item.content)
                                && !item.extractThumbnail(item.encoded)) {
                            item.thumb = item.channelImage;
                        }
                        // When pinterestFeed is set, a thumb containing "/192x/" is rewritten with
                        // "/736x/" into the media link, so ".../192x/ab.jpg" becomes
                        // ".../736x/ab.jpg". A non-empty title also gets "..." appended. The thumb
                        // itself keeps the small size.
                        if (item.pinterestFeed && item.thumb.contains("/192x/")) {
                            String largeImage = item.thumb.replace("/192x/", "/736x/");
                            if (largeImage != null && !largeImage.equals("")) {
                                item.mediaLink = largeImage;
                                if (item.title != null && !item.title.equals("")) {
                                    item.title = item.title + "...";
                                }
                            }
                        }
                        values.put("title", item.title);
                        values.put("link", item.link);
                        values.put("media_link", item.mediaLink);
                        values.put("description", item.description);
                        values.put("content", item.content);
                        values.put("channel_id", item.channelId);
                        values.put("pubdate", item.pubDate);
                        values.put("updated", item.updated);
                        values.put("thumb", item.thumb);
                        // The summary comes from the description, or from the content when the
                        // description is null or empty.
                        String summary = item.description;
                        String contentText = item.content;
                        if (summary == null || summary.equals("")) {
                            summary = contentText;
                        }
                        // Parsing as a full document and taking the body text strips markup, so
                        // "<p>Hi <b>there</b></p>" gives "Hi there".
                        Document document = Jsoup.parse(summary);
                        if (document == null) {
                            document = Jsoup.parseBodyFragment(summary);
                        }
                        if (document != null) {
                            summary = document.body().text();
                        }
                        // The summary is capped at 300 characters, so a 450-character text keeps
                        // only its first 300.
                        values.put("summary", summary.length() > 300 ? summary.substring(0, 300) : summary);
                        values.put("has_date", item.hasDate);
                        Bitmap bitmap = null;
                        // The image is downloaded twice, once for its size and once to decode it.
                        // If the decode yields no bitmap or anything throws, thumb is cleared in
                        // the values before the insert, so the row is stored with an empty thumb.
                        if (item.loadThumbnails && item.thumb != null && !item.thumb.equals("")) {
                            try {
                                // First pass reads only the bounds to choose a power-of-two sample size
                                InputStream boundsInput = (InputStream) new URL(item.thumb).getContent();
                                BufferedInputStream boundsStream = new BufferedInputStream(boundsInput, 4096);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeStream(new FeedItem.FlushedInputStream(boundsStream), null, options);
                                if (options.outWidth != -1 && options.outHeight != -1) {
                                    // scaleByHeight picks whichever side is farther from 100
                                    // pixels. For a 400-wide, 650-high image, the height is
                                    // farther (550 against 300) and the area 260000 exceeds 40000.
                                    // 650/100 is 6 by integer division, log2(6) is about 2.58 and
                                    // its floor is 2, so inSampleSize becomes 4. Images of 40000
                                    // pixels or fewer keep the default sample size.
                                    boolean scaleByHeight = Math.abs(options.outHeight - 100) >= Math.abs(options.outWidth - 100);
                                    if (options.outHeight * options.outWidth > 40000) {
                                        options.inSampleSize = (int) Math.pow(2.0,
                                                Math.floor(Math.log(scaleByHeight ? (double) (options.outHeight / 100)
                                                : options.outWidth / 100) / Math.log(2.0)));
                                    }
                                    options.inJustDecodeBounds = false;
                                } else {
                                    // With unknown bounds the second decode gets null options, so
                                    // it uses full size and default settings.
                                    options = null;
                                }
                                boundsStream.close();
                                if (boundsInput != null) {
                                    boundsInput.close();
                                }
                                // The bounds pass consumed the first stream, so the URL is opened
                                // again for the real decode.
                                InputStream imageInput = (InputStream) new URL(item.thumb).getContent();
                                BufferedInputStream imageStream = new BufferedInputStream(imageInput, 4096);
                                bitmap = BitmapFactory.decodeStream(new FeedItem.FlushedInputStream(imageStream), null, options);
                                if (bitmap == null) {
                                    values.put("thumb", "");
                                }
                                imageStream.close();
                                if (imageInput != null) {
                                    imageInput.close();
                                }
                            } catch (Exception e) {
                                values.put("thumb", "");
                            }
                        }
                        // The row is inserted first so that its returned URI can be opened for
                        // writing the image.
                        Uri uri = item.contentResolver.insert(FeedContract.EntriesTable.CONTENT_URI, values);
                        if (bitmap != null) {
                            try (OutputStream output = item.contentResolver.openOutputStream(uri, "w")) {
                                // JPEG at quality 50. A failed write is ignored, and the row stays
                                // in place without the image; the stream is closed either way.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
                                output.flush();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }

        // Extra rules come after the item tag rule. YouTube rules replace the media rules rather
        // than adding to them.
        data.addExtraRules(rules);
        if (addYouTubeRules)
            data.addYoutubeRules(rules);
        else if (addMediaRules)
            data.addMediaRules(rules, !addYouTubeRules, addMediaContent);
    }
}
