/*
 * Evaluates a small slash-separated path syntax over W3C DOM nodes, returning single nodes' text
 * or lists of matches. Each segment names a child, matched case-insensitively, optionally followed
 * by a 1-based [n] index or [*] for all matches; stripIndex and parseIndex split a segment into
 * those parts. selectNode walks one node per step for the single-value getters, while
 * selectNodeList carries a list of nodes per step for selectElements, selectNodes and
 * selectValues. Both walkers skip the segment at the start position and match from the next one,
 * so that segment names the starting node itself.
 */
package com.tencent.ads.utility;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {

    /**
     * Returns the name before the first [, e.g. "item[2]" gives "item".
     */
    private static String stripIndex(String element) {
        int pos = element.indexOf("[");
        if (pos != -1) {
            return element.substring(0, pos);
        }
        return element;
    }

    // returns the 1-based index in "name[n]", 1 without brackets, -1 for "[*]"
    private static int parseIndex(String element) {
        // The index runs up to the first ]; a non-numeric index such as "[x]" makes
        // Integer.parseInt throw NumberFormatException.
        int index = 1;
        int start = element.indexOf("[");
        if (start == -1) {
            index = 1;
        } else {
            int end = element.indexOf("]");
            String substring = element.substring(start + 1, end);
            if (substring.equals("*")) {
                index = -1;
            } else {
                index = Integer.parseInt(substring);
            }
        }
        return index;
    }

    /**
     * Expects an absolute path such as "/root/a/b": splitting gives an empty first part, start 1
     * skips the root name without checking it, and the walk begins at the document element with
     * "a". Returns null when any step fails or the target has no children.
     */
    public static String getDocumentNodeValue(Document doc, String path) {
        String[] paths = path.split("/");
        Node node = doc.getDocumentElement();
        node = selectNode(node, paths, 1);
        return getNodeText(node);
    }

    /**
     * Relative form: for "item/title" the first segment stands for the given node, so only its
     * title children are searched.
     */
    public static String getNodeValue(Node node, String path) {
        String[] paths = path.split("/");
        Node xnode = selectNode(node, paths, 0);
        return getNodeText(xnode);
    }

    /**
     * Advances all current nodes one segment at a time; [n] takes the n-th matching child of each
     * parent, [*] keeps every match. If a step finds nothing, the empty list is returned at once.
     */
    private static ArrayList<Node> selectNodeList(ArrayList<Node> parentNodes, String[] paths, int start) {
        ArrayList<Node> currentNodes = parentNodes;
        for (int i = start; i < paths.length - 1; ++i) {
            String currentPath = paths[i + 1];
            String elementName = stripIndex(currentPath);
            int index = parseIndex(currentPath);
            ArrayList<Node> nextNodes = new ArrayList<Node>();
            for (Node node : currentNodes) {
                int count = 1;
                NodeList nodeList = node.getChildNodes();
                for (int j = 0; j < nodeList.getLength(); ++j) {
                    Node childNode = nodeList.item(j);
                    if (childNode.getNodeName().equalsIgnoreCase(elementName)) {
                        if (index > 0) {
                            if (count == index) {
                                nextNodes.add(childNode);
                                // Stops scanning this parent once its n-th match is found; the
                                // remaining parents are still scanned.
                                break;
                            }
                        } else {
                            nextNodes.add(childNode);
                        }
                        count += 1;
                    }
                }
            }
            if (nextNodes.size() <= 0) {
                return nextNodes;
            }
            currentNodes = nextNodes;
        }
        return currentNodes;
    }

    // walks the path one step per segment; null when a step has no matching child
    private static Node selectNode(Node parentNode, String[] paths, int start) {
        Node currentNode = parentNode;
        // The loop ends early once a step finds no child, leaving null. A [*] segment never
        // matches here, because count starts at 1 and never equals -1.
        for (int i = start; (currentNode != null) && (i < paths.length - 1); i += 1) {
            String currentPath = paths[i + 1];
            String elementName = stripIndex(currentPath);
            int index = parseIndex(currentPath);
            Node nextNode = null;
            int count = 1;
            NodeList nodeList = currentNode.getChildNodes();
            for (int j = 0; j < nodeList.getLength(); j += 1) {
                Node childNode = nodeList.item(j);
                if (childNode.getNodeName().equalsIgnoreCase(elementName)) {
                    if (count == index) {
                        nextNode = childNode;
                        break;
                    }
                    count += 1;
                }
            }
            currentNode = nextNode;
        }
        return currentNode;
    }

    /**
     * Like getDocumentNodeValue, expects a leading / and root name: "/root/item[*]" returns every
     * item child of the document element.
     */
    public static ArrayList<Node> selectElements(Document doc, String path) {
        String[] paths = path.split("/");
        Element root = doc.getDocumentElement();
        ArrayList<Node> nodes = new ArrayList<Node>();
        nodes.add(root);
        return selectNodeList(nodes, paths, 1);
    }

    /**
     * Maps each node from selectNodes through getNodeText, so entries can be null.
     */
    public static ArrayList<String> selectValues(Node node, String path) {
        ArrayList<Node> nodes = selectNodes(node, path);
        ArrayList<String> results = new ArrayList<String>();
        int length = nodes.size();
        for (int i = 0; i < length; i += 1) {
            results.add(getNodeText(nodes.get(i)));
        }
        return results;
    }

    public static ArrayList<Node> selectNodes(Node node, String path) {
        String[] paths = path.split("/");
        ArrayList<Node> nodes = new ArrayList<Node>();
        nodes.add(node);
        return selectNodeList(nodes, paths, 0);
    }

    /**
     * Returns the value of the first child only: "text" for <a>text</a>, null for <a/>, and null
     * when the first child is an element.
     */
    private static String getNodeText(Node node) {
        String value = null;
        if (node != null && node.getFirstChild() != null) {
            value = node.getFirstChild().getNodeValue();
        }
        return value;
    }
}
