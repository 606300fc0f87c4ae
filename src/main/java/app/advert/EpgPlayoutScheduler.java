/*
 * Parses an XML feed of playout and EPG items, keeps up to 100 of each, and tracks which item of
 * each kind is on air now. refreshSchedule runs after parsing. It sets the clock correction and
 * sorts both lists by descending start time, which the update scans depend on. Each update finds
 * the running item and notifies this feed's observers when it changes. With useHandler set, it
 * then re-posts itself on the Handler to run again at the next start or end boundary.
 */
package app.advert;

import android.os.Handler;

import com.google.android.gms.internal.ads.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import playout.BaseItem;
import playout.PlayoutItem;
import playout.ProgrammeItem;
import util.NetworkUtils;

public final class EpgPlayoutScheduler extends Feed {
    /**
     * Subtracted from device time in both updates, so the schedule is matched against corrected
     * time rather than the raw clock.
     */
    public long clockOffset = 0;
    public ProgrammeItem currentEpgItem;
    public PlayoutItem currentPlayoutItem;

    private class PlayoutRunnable implements Runnable {
        @Override
        public void run() {
            updatePlayout();
        }
    }

    private class EpgRunnable implements Runnable {
        @Override
        public void run() {
            updateEpg();
        }
    }

    public Handler handler;
    /**
     * When false, updates do not reschedule themselves. Each pass ends with an extra
     * notifyObservers(null) instead.
     */
    public boolean useHandler;
    public PlayoutRunnable playoutUpdater;
    public EpgRunnable epgUpdater;
    public ArrayList<BaseItem> playoutItems;
    public ArrayList<BaseItem> epgItems;
    public boolean playoutEnabled;
    public boolean epgEnabled;
    /**
     * Added into clockOffset by refreshSchedule.
     */
    public long serverTime;

    public EpgPlayoutScheduler(Handler handler) {
        this.serverTime = 10000;
        this.useHandler = true;
        this.playoutEnabled = true;
        this.epgEnabled = true;
        this.handler = null;
        this.playoutItems = new ArrayList();
        this.epgItems = new ArrayList();
        this.playoutUpdater = new PlayoutRunnable();
        this.epgUpdater = new EpgRunnable();
        this.handler = handler;
    }

    /**
     * Looks only at direct children and uses the first element named customFields. From it, each
     * customField child with both a name and a value attribute becomes an entry in the local
     * table, and fields missing either attribute are skipped.
     */
    public static void parseCustomFields(Node node) {
        Hashtable hashtable = new Hashtable();
        Node customFieldsNode = null;
        if (node.getNodeType() == Node.ELEMENT_NODE && node.hasChildNodes()) {
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("customFields")) {
                    customFieldsNode = child;
                    break;
                }
            }
        }
        String nodeValue;
        if (customFieldsNode != null) {
            NodeList fieldNodes = customFieldsNode.getChildNodes();
            int length = fieldNodes.getLength();
            for (int fieldIndex = 0; fieldIndex < length; fieldIndex++) {
                Node item = fieldNodes.item(fieldIndex);
                if (item.getNodeName().equals("customField")) {
                    NamedNodeMap attributes = item.getAttributes();
                    String name = null;
                    nodeValue = null;
                    for (int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++) {
                        Attr attr = (Attr) attributes.item(attrIndex);
                        if (attr.getNodeName().equals("name")) {
                            name = attr.getNodeValue();
                        } else if (attr.getNodeName().equals("value")) {
                            nodeValue = attr.getNodeValue();
                        }
                    }
                    if (!(name == null || nodeValue == null)) {
                        hashtable.put(name, nodeValue);
                    }
                }
            }
        }
    }

    /**
     * Items shorter than 10000 ms, or with a null or empty title, are logged and dropped. Every
     * stored item therefore has a non-null title, which makes candidate.title.equals safe.
     */
    public final synchronized void addItem(ArrayList<BaseItem> arrayList, BaseItem baseItem) {
        if (baseItem.durationMillis >= 10000) {
            String title = baseItem.title;
            if (title != null && title.length() > 0) {
                BaseItem existingItem = null;
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    BaseItem candidate = (BaseItem) it.next();
                    String candidateTitle = candidate.title;
                    String newTitle = baseItem.title;
                    // A duplicate means the same title and the same start time. When several
                    // match, the last one in the list is updated.
                    if (candidateTitle.equals(newTitle) && candidate.timeMillis == baseItem.timeMillis) {
                        existingItem = candidate;
                    }
                }
                if (existingItem != null) {
                    // A duplicate updates the stored item in place rather than adding a second
                    // copy, so repeated feeds refresh duration and status.
                    existingItem.timeMillis = baseItem.timeMillis;
                    existingItem.durationMillis = baseItem.durationMillis;
                    existingItem.status = baseItem.status;
                    return;
                }
                arrayList.add(baseItem);
                // Each list holds at most 100 items. Adding the 101st drops the item with the
                // earliest start time.
                if (arrayList.size() > 100) {
                    BaseItem earliestItem = arrayList.get(0);
                    for (BaseItem entry : arrayList) {
                        // Uses strict less-than, so on a tie for earliest start the first such
                        // item in list order is removed.
                        if (entry.timeMillis < earliestItem.timeMillis) {
                            earliestItem = entry;
                        }
                    }
                    arrayList.remove(earliestItem);
                    return;
                }
                return;
            }
            AppLog.error("name: <Empty>");
            return;
        }
        AppLog.error(baseItem.durationMillis + " < MINIMUM_DURATION");
    }

    public final synchronized void parseEpgItems(NodeList nodeList) {
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node item = nodeList.item(i);
            // Skips nodes that are not epgItem elements (name compared case-insensitively) and,
            // when EPG is disabled, skips every node.
            if (!(!item.getNodeName().equalsIgnoreCase("epgItem") || item.getNodeType() != Node.ELEMENT_NODE || !epgEnabled)) {
                ProgrammeItem programmeItem = new ProgrammeItem();
                programmeItem.parse((Element) item);
                parseCustomFields(item);
                addItem(epgItems, programmeItem);
            }
        }
    }

    public final synchronized void parsePlayoutItems(NodeList nodeList) {
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node item = nodeList.item(i);
            if (!(!item.getNodeName().equalsIgnoreCase("playoutItem") || item.getNodeType() != Node.ELEMENT_NODE || !playoutEnabled)) {
                PlayoutItem playoutItem = new PlayoutItem();
                playoutItem.parse((Element) item);
                parseCustomFields(item);
                addItem(playoutItems, playoutItem);
            }
        }
    }

    public final synchronized void updateEpg() {
        // Corrected time. For example, with serverTime 10000 and a server offset of 2000,
        // clockOffset is 12000, so items are matched against now minus 12 seconds.
        long time = new Date().getTime() - clockOffset;
        long delay;
        long nextStart = -1;
        // The list is sorted by descending start, so items before the running one start later.
        // nextStart therefore ends as the nearest upcoming start seen before a running item is
        // found.
        for (int i = 0; i < epgItems.size(); i++) {
            ProgrammeItem programmeItem = (ProgrammeItem) epgItems.get(i);
            // A null entry ends the scan without rescheduling.
            if (programmeItem == null) {
                return;
            }
            long startTime = programmeItem.timeMillis;
            long endTime = startTime + programmeItem.durationMillis;
            // Both bounds are exclusive: at exactly startTime or endTime the item does not count
            // as running.
            if (time > startTime && time < endTime) {
                BaseItem baseItem = currentEpgItem;
                // Observers hear of a new item only when it is a different object with a different
                // title. A re-sent programme with the same title keeps the current one.
                if (baseItem == null || baseItem != programmeItem && !baseItem.title.equals(programmeItem.title)) {
                    currentEpgItem = programmeItem;
                    setChanged();
                    notifyObservers(currentEpgItem);
                }
                // Wakes at whichever comes first, the end of the running item or the next start.
                // For example, at time 1000 with the item ending at 5000 and the next start at
                // 3000, the delay is 2000.
                if (nextStart == -1 || nextStart >= endTime) {
                    delay = endTime - time;
                } else {
                    delay = nextStart - time;
                }
                if (useHandler) {
                    // Removing the pending callback first keeps a single scheduled run even when
                    // updateEpg is also called from refreshSchedule.
                    handler.removeCallbacks(epgUpdater);
                    handler.postDelayed(epgUpdater, delay);
                    return;
                }
                setChanged();
                notifyObservers(null);
                return;
            } else if (time < startTime) {
                nextStart = startTime;
            }
        }
        // Nothing is on air, so a previous item is cleared and observers receive null.
        if (currentEpgItem != null) {
            currentEpgItem = null;
            setChanged();
            notifyObservers(currentEpgItem);
        }
        if (nextStart != -1) {
            delay = nextStart - time;
        } else {
            // With no upcoming EPG item, polls again after one second.
            delay = 1000;
        }
        if (useHandler) {
            handler.removeCallbacks(epgUpdater);
            handler.postDelayed(epgUpdater, delay);
        } else {
            setChanged();
            notifyObservers(null);
        }
    }

    public final synchronized void updatePlayout() {
        long time = new Date().getTime() - clockOffset;
        long delay;
        long nextStart = -1;
        for (int i = 0; i < playoutItems.size(); i++) {
            PlayoutItem playoutItem = (PlayoutItem) playoutItems.get(i);
            if (playoutItem == null) {
                return;
            }
            long startTime = playoutItem.timeMillis;
            long endTime = startTime + playoutItem.durationMillis;
            if (time > startTime && time < endTime) {
                BaseItem baseItem = currentPlayoutItem;
                boolean unchanged = false;
                // Unlike the EPG check, items count as unchanged if they are the same object or
                // have equal titles, with null titles compared safely.
                if (baseItem != null) {
                    if (baseItem == playoutItem) {
                        unchanged = true;
                    } else {
                        String currentTitle = baseItem.title;
                        String newTitle = playoutItem.title;
                        ArrayList sharedList = NetworkUtils.sharedList;
                        unchanged = currentTitle == newTitle || (currentTitle != null && currentTitle.equals(newTitle));
                    }
                }
                if (!unchanged) {
                    currentPlayoutItem = playoutItem;
                    if (i > 0) {
                        PlayoutItem previousItem = (PlayoutItem) playoutItems.get(i - 1);
                    }
                    if (playoutItems.size() > i + 1) {
                        PlayoutItem nextItem = (PlayoutItem) playoutItems.get(i + 1);
                    }
                    setChanged();
                    notifyObservers(currentPlayoutItem);
                }
                if (nextStart == -1 || nextStart >= endTime) {
                    delay = endTime - time;
                } else {
                    delay = nextStart - time;
                }
                if (useHandler) {
                    handler.removeCallbacks(playoutUpdater);
                    handler.postDelayed(playoutUpdater, delay);
                    return;
                }
                setChanged();
                notifyObservers(null);
                return;
            } else if (time < startTime) {
                nextStart = startTime;
            }
        }
        if (currentPlayoutItem != null) {
            currentPlayoutItem = null;
            setChanged();
            notifyObservers(currentPlayoutItem);
        }
        if (nextStart != -1) {
            delay = nextStart - time;
        } else {
            // With no upcoming playout item, polls again after ten seconds.
            delay = 10000;
        }
        if (useHandler) {
            handler.removeCallbacks(playoutUpdater);
            handler.postDelayed(playoutUpdater, delay);
        } else {
            setChanged();
            notifyObservers(null);
        }
    }

    public final synchronized void refreshSchedule() {
        // Sums serverTime and the HTTP server offset. Because it is recomputed on each refresh,
        // the correction follows the latest offset from the feed.
        clockOffset = (((0 + serverTime) + getHttpServerOffset()) + 0);
        if (playoutEnabled) {
            // Sorting must come before the updates, since their nextStart tracking assumes
            // descending start order.
            Collections.sort(playoutItems, new PlayoutComparator());
        }
        if (epgEnabled) {
            Collections.sort(epgItems, new EpgComparator());
        }
        if (playoutEnabled) {
            updatePlayout();
        }
        if (epgEnabled) {
            updateEpg();
        }
    }

    @Override
    public final void parseData(InputSource inputSource) {
        try {
            // builder is inherited from the feed. Only the top-level children of the document
            // element are examined here.
            NodeList childNodes = builder.parse(inputSource).getDocumentElement().getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node item = childNodes.item(i);
                if (item.getNodeName().equalsIgnoreCase("playoutItem")) {
                    // A top-level playoutItem passes the whole top-level list, so that list is
                    // re-parsed for each such child. addItem's title-and-time merge absorbs the
                    // repeats.
                    parsePlayoutItems(childNodes);
                } else if (item.getNodeName().equalsIgnoreCase("epgItem")) {
                    parseEpgItems(childNodes);
                } else if (item.getNodeName().equalsIgnoreCase("epgData")) {
                    parseEpgItems(item.getChildNodes());
                } else if (item.getNodeName().equalsIgnoreCase("epgDataNext")) {
                    NodeList nextNodes = item.getChildNodes();
                    for (int nextIndex = 0; nextIndex < nextNodes.getLength(); nextIndex++) {
                        Node nextItem = nextNodes.item(nextIndex);
                        if (nextItem.getNodeName().equalsIgnoreCase("epgItem") && nextItem.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) nextItem;
                        }
                    }
                } else if (item.getNodeName().equalsIgnoreCase("playoutData")) {
                    parsePlayoutItems(item.getChildNodes());
                }
            }
            // Runs only when parsing succeeded. A SAX or IO error is logged and leaves the current
            // schedule as it was.
            refreshSchedule();
        } catch (SAXException e) {
            AppLog.error(e.getMessage());
        } catch (IOException e) {
            AppLog.error(e.getMessage());
        }
    }
}
