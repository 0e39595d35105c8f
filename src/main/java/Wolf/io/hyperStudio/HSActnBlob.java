/*
 * Parses an action object from the input stream, storing the move target, transition, auto-timer
 * settings and any child items, then turns them into actions on a SiteAction. The constructor has
 * to run first: it fills the fields that setActions reads and keeps the stream so that setActions
 * can call its transition and page helpers. A blob embedded in hypertext skips the blob header.
 * Child items follow a fixed-size block of fields, and each item is identified by peeking at its
 * type word.
 */
package Wolf.io.hyperStudio;

import Wolf.WolfBase;
import Wolf.actions.MovieActionEditor;
import Wolf.actions.SoundActionEditor;
import Wolf.actions.TimerAction;
import Wolf.actions.TimerActionEditor;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;

import java.awt.Rectangle;
import java.io.IOException;
import java.net.URL;

public class HSActnBlob extends HSBlob {

    private HSNBAItem nba;
    private HSScriptItem script;
    private HSSoundDiskItem diskSound;
    private HSSoundItem sound;
    private HSQTDiskItem movie;
    private HSAnimItem animation;
    private HSInputStream stream;
    private int linktocard;
    private int transition;
    private int transspeed;
    private int autoactflag;
    private int delaytime;
    private String connectToUrl;
    private URL connectToStackUrl;

    public HSActnBlob(HSInputStream stream, boolean isHypertext_Action) throws IOException {
        this.stream = stream;
        // In hypertext mode the caller has already positioned the stream at the object, so no blob
        // header is read.
        if (!isHypertext_Action) {
            readHeader(stream);
        }

        // Start of the object; size and the final seek are both measured from here.
        long hsobj_start_pos = stream.getFilePointer();
        stream.readMacInt(); // vers
        stream.readMacInt(); // trailingOfs
        stream.readRectangle(); // rect
        int size = stream.readMacLong();

        linktocard = stream.readMacInt();
        transition = stream.readMacInt();
        int actionflag = stream.readMacInt();
        stream.readMacInt(); // extendedflag
        delaytime = stream.readMacInt(); // ticks
        autoactflag = stream.readMacInt(); // int16_t
        stream.readPString(32); // psName
        stream.readMacInt(); // trailingofs
        stream.readMacInt(); // faceId
        stream.readMacInt(); // samplerate
        stream.readMacInt(); // framesrate
        stream.readMacInt(); // speedlevel
        stream.readMacInt(); // quality
        stream.skip(2);
        stream.readMacInt(); // slidespeedcomp
        transspeed = stream.readMacInt(); // transpeedcomp
        stream.readMacInt(); // frameflip
        stream.readMacInt(); // dispatchidx
        stream.readMacInt(); // midiID
        stream.readFont(); // fontID_Stnd & fontID_Std
        stream.readMacInt(); // fontStyle
        stream.readMacInt(); // action_Trailer
        stream.skip(46);

        long hsobj_data_start_pos = stream.getFilePointer();
        // Bytes left for child items after the fixed fields. For example, a size of 120 with 100
        // bytes already read leaves 20; zero or less means no items.
        long data_size = size - (hsobj_data_start_pos - hsobj_start_pos);

        if (data_size > 0) { // some blobs don't have any actions

            long data_end = hsobj_start_pos + size;
            // Each item reader has to advance the stream past its own item, because the loop only
            // ends once the pointer reaches start plus size.
            while (stream.getFilePointer() < data_end) {

                long opos = stream.getFilePointer();
                int otype = stream.readMacInt();
                // The type is peeked and the stream rewound so each item constructor reads its own
                // header, type field included.
                stream.seek(opos);

                switch (otype) {
                    case HSInputStream.CONN_URL_ITEM: // connect to URL
                        HSConnURL connURLItem = new HSConnURL(stream);
                        // The URL item is always parsed so the stream advances, but it is kept
                        // only when bit 0x40 of actionflag is set.
                        if ((actionflag & 0x40) == 0x40) {
                            connectToUrl = connURLItem.getURL();
                        }
                        break;

                    case HSInputStream.CONN_STK_ITEM: // connect to stack
                        HSConnStk connStkItem = new HSConnStk(stream);
                        // The stack item is likewise always parsed, but its URL is kept only for
                        // this linktocard value.
                        if (linktocard == -6) { // -6 = dnum_GotoStk
                            connectToStackUrl = connStkItem.getURL();
                        }
                        break;

                    case HSInputStream.NBA_ITEM:
                        nba = new HSNBAItem(stream);
                        break;

                    case HSInputStream.SCRIPT_ITEM:
                        script = new HSScriptItem(stream);
                        break;

                    case HSInputStream.SND_DSK_ITEM:
                        diskSound = new HSSoundDiskItem(stream);
                        break;

                    case HSInputStream.SND_RES_ITEM:
                        sound = new HSSoundItem(stream);
                        break;

                    case HSInputStream.ANIM_STK_ITEM:
                        animation = new HSAnimItem(stream);
                        break;

                    case HSInputStream.QT_DSK_ITEM:
                        movie = new HSQTDiskItem(stream);
                        break;

                    default:
                        if (WolfBase.getDebug()) {
                            System.out.println("HSActnBlob: Skipping button object; otype = " + otype);
                        }
                        // Unknown item types are consumed by HSSkipItem so the loop can continue
                        // to the next item.
                        new HSSkipItem(stream);
                }
            }
        }

        // Leaves the stream at the object start plus the next offset from the blob header.
        stream.seek(hsobj_start_pos + next);
    }

    /**
     * Converts the parsed fields into actions on the given SiteAction, in a fixed order.
     * linktocard -1, -2 and -4 give next, previous and back, and a positive value is a card
     * number. Each of these also sets the transition; any other value sets neither. URL and stack
     * links come after that, so they call setMoveAction again on top of any card move. Timer,
     * movie, NBA, script and sound actions are then added, each only if its item was present.
     */
    public void setActions(SiteBase site, SiteAction action) throws MyException {

        if (linktocard == -1) {
            action.setMoveAction(SiteAction.ma_next);
            stream.setTransition(site, action, transition, transspeed);

        } else if (linktocard == -2) {
            action.setMoveAction(SiteAction.ma_previous);
            stream.setTransition(site, action, transition, transspeed);

        } else if (linktocard == -4) {
            action.setMoveAction(SiteAction.ma_back);
            stream.setTransition(site, action, transition, transspeed);

        } else if (linktocard > 0) { // positive linktocard is a card #
            stream.addAnotherPageAction(action, linktocard);
            stream.setTransition(site, action, transition, transspeed);

        }

        if (connectToUrl != null) {
            action.setMoveAction(SiteAction.ma_URL);
            action.setURLString(connectToUrl);
        }

        if (connectToStackUrl != null) {
            action.setMoveAction(SiteAction.ma_anotherSite, connectToStackUrl);
        }

        if (animation != null) {
            animation.setAnimation(action);
        }

        if (autoactflag != 0) {
            // add a timer action
            TimerActionEditor timer = new TimerActionEditor(site);
            // Converts the tick value, clamped at zero. For example, delaytime 4146 gives (4146 -
            // 4096) / 10.0 = 5.0, and any value at or below 4096 gives 0.
            double time = Math.max(0, (delaytime - 4096) / 10.0);
            // autoactflag 1 sets a delay. Any other nonzero value sets a rate.
            if (autoactflag == 1) {
                timer.setTimerKind(TimerAction.timer_arrive);
                timer.setTimerDelay(time);
            } else {
                timer.setTimerKind(TimerAction.timer_repeat);
                timer.setTimerRate(time);
            }
            timer.setEnabled(true);
            action.addAction(timer);
        }

        if (movie != null) {
            URL url = movie.getURL();
            if (url != null) {
                // getAction supplies the movie action for this site and parent action, and it is
                // filled in and then added.
                MovieActionEditor movieAction = (MovieActionEditor) new MovieActionEditor().getAction(site, action);
                movieAction.setEnabled(true);
                movieAction.setMovieURL(url);
                Rectangle r = movie.getRectangle();
                movieAction.setLocation(r.x, r.y);
                // translate the HyperStudio movie flags into movie action flags
                int movieFlags = 0;
                int hsFlags = movie.getFlags();
                // ERAESE_WHEN_DONE and PLAY_OVER_OBJECTS are inverted: when clear they set 2 and
                // 0x10. SHOW_CONTROLLER, LOOP and SHOW_1ST_FRAME map straight to 1, 4 and 8. For
                // example, hsFlags 0 gives 0x12.
                if ((hsFlags & HSQTDiskItem.ERAESE_WHEN_DONE) == 0) {
                    movieFlags |= 2;
                }
                if ((hsFlags & HSQTDiskItem.SHOW_CONTROLLER) != 0) {
                    movieFlags |= 1;
                }
                if ((hsFlags & HSQTDiskItem.LOOP) != 0) {
                    movieFlags |= 4;
                }
                if ((hsFlags & HSQTDiskItem.SHOW_1ST_FRAME) != 0) {
                    movieFlags |= 8;
                }
                if ((hsFlags & HSQTDiskItem.PLAY_OVER_OBJECTS) == 0) {
                    movieFlags |= 0x10;
                }
                movieAction.setFlags(movieFlags);
                action.addAction(movieAction);
            }
        }

        // The NBA and script items attach their own actions.
        if (nba != null) {
            nba.setAction(site, action);
        }

        if (script != null) {
            script.setAction(site, action);
        }

        // A disk sound and a resource sound each add a separate sound action, so both can be
        // present; an item whose URL is null adds nothing.
        if (diskSound != null) {
            URL url = diskSound.getURL();
            if (url != null) {
                SoundActionEditor soundAction = (SoundActionEditor) new SoundActionEditor().getAction(site, action);
                soundAction.setEnabled(true);
                soundAction.setSoundURL(url);
                action.addAction(soundAction);
            }
        }

        if (sound != null) {
            URL url = sound.getSoundURL();
            if (url != null) {
                SoundActionEditor soundAction = (SoundActionEditor) new SoundActionEditor().getAction(site, action);
                soundAction.setEnabled(true);
                soundAction.setSoundURL(url);
                action.addAction(soundAction);
            }
        }
    }
}
