/*
 * Declares one interface whose only members are string constants, and in each of them the literal
 * spells out the field's own identifier, character for character and with the same letter case.
 * The constants fall into blocks by prefix (actn, dlg, err, main, msc, palette, quote, redo, scr,
 * tran, undo, menu), and within a block by the stem that follows it; neither the grouping nor the
 * blank lines have any effect on a value. Each field is a compile-time constant, so its text is
 * copied into every class that references it when that class is compiled, and a changed literal
 * reaches callers only after they are recompiled. No state, methods or call order are involved.
 */
package localization;

/**
 * Interface fields are implicitly public, static and final, so the modifiers written on every line
 * below restate the defaults. With no methods declared, a class that implements this interface
 * takes on no obligations and gains the constants as inherited simple names; a class that does not
 * implement it has to qualify them, as in LocalizationKeys.menuFile. If a class implements both
 * this interface and another that declares a field of the same name, an unqualified use of that
 * name is ambiguous and fails to compile.
 */
public interface LocalizationKeys {

    /**
     * Stands alone ahead of the prefixed blocks and is the only key here whose text is a plain
     * lowercase word with no group prefix. Like every other constant, its value is exactly its
     * identifier, so a rename done with a refactoring tool changes the field name but leaves the
     * literal behind; both have to be edited together to keep name and text equal.
     */
    public static final String languages = "languages";
    
    /**
     * Opens the actn block, which runs through actnTransitionTransitionLabel. The actnAll stem has
     * only these two keys, a check box and its tool tip. String.equals is case-sensitive, so any
     * match against these values has to use the mixed case exactly as written,
     * actnAllEnableCheckBox and not a lowercased form.
     */
    public static final String actnAllEnableCheckBox = "actnAllEnableCheckBox";
    public static final String actnAllEnableToolTip = "actnAllEnableToolTip";
    /**
     * The actnAnimation stem spans thirty-five keys down to actnAnimationViewTab. Four end in Tab
     * (Direction, Repeat, Speed, View), nine end in RadioButton, two end in CheckBox and one ends
     * in Button, and each of those control keys has a sibling ending in ToolTip with the same
     * stem, e.g. actnAnimationBackwardRadioButton and actnAnimationBackwardToolTip. A control
     * added here keeps that pairing only if both constants are declared.
     */
    public static final String actnAnimationBackwardRadioButton = "actnAnimationBackwardRadioButton";
    public static final String actnAnimationBackwardToolTip = "actnAnimationBackwardToolTip";
    public static final String actnAnimationDirectionTab = "actnAnimationDirectionTab";
    public static final String actnAnimationForwardRadioButton = "actnAnimationForwardRadioButton";
    /**
     * ForwardReverse here and ReverseForward further down hold the same two words in opposite
     * order; they are separate fields with separate strings, so a lookup for one never finds the
     * other, and the same holds for their two tool tips.
     */
    public static final String actnAnimationForwardReverseRadioButton = "actnAnimationForwardReverseRadioButton";
    public static final String actnAnimationForwardReverseToolTip = "actnAnimationForwardReverseToolTip";
    public static final String actnAnimationForwardToolTip = "actnAnimationForwardToolTip";
    public static final String actnAnimationHideAfterCheckBox = "actnAnimationHideAfterCheckBox";
    public static final String actnAnimationHideAfterToolTip = "actnAnimationHideAfterToolTip";
    public static final String actnAnimationItemLabel = "actnAnimationItemLabel";
    public static final String actnAnimationItemToolTip = "actnAnimationItemToolTip";
    public static final String actnAnimationPageChangeRadioButton = "actnAnimationPageChangeRadioButton";
    public static final String actnAnimationPageChangeToolTip = "actnAnimationPageChangeToolTip";
    public static final String actnAnimationPathButton = "actnAnimationPathButton";
    public static final String actnAnimationPathToolTip = "actnAnimationPathToolTip";
    /**
     * PlayTime owns three keys, a label, a radio button and a tool tip, and the Time stem a little
     * lower owns another three. Because actnAnimationPlayTimeLabel and actnAnimationTimeLabel are
     * different strings, putting one in place of the other changes which entry is referenced even
     * though both names contain Time.
     */
    public static final String actnAnimationPlayTimeLabel = "actnAnimationPlayTimeLabel";
    public static final String actnAnimationPlayTimeRadioButton = "actnAnimationPlayTimeRadioButton";
    public static final String actnAnimationPlayTimeToolTip = "actnAnimationPlayTimeToolTip";
    public static final String actnAnimationReturnToStartCheckBox = "actnAnimationReturnToStartCheckBox";
    public static final String actnAnimationReturnToStartToolTip = "actnAnimationReturnToStartToolTip";
    /**
     * The Repeat stem has four keys, adding a Tab key to the label, radio button and tool tip
     * trio; the Speed stem below carries the same four suffixes, while PlayTime and Time have no
     * Tab key.
     */
    public static final String actnAnimationRepeatLabel = "actnAnimationRepeatLabel";
    public static final String actnAnimationRepeatRadioButton = "actnAnimationRepeatRadioButton";
    public static final String actnAnimationRepeatTab = "actnAnimationRepeatTab";
    public static final String actnAnimationRepeatToolTip = "actnAnimationRepeatToolTip";
    public static final String actnAnimationReverseForwardRadioButton = "actnAnimationReverseForwardRadioButton";
    public static final String actnAnimationReverseForwardToolTip = "actnAnimationReverseForwardToolTip";
    public static final String actnAnimationSpeedLabel = "actnAnimationSpeedLabel";
    public static final String actnAnimationSpeedRadioButton = "actnAnimationSpeedRadioButton";
    public static final String actnAnimationSpeedTab = "actnAnimationSpeedTab";
    public static final String actnAnimationSpeedToolTip = "actnAnimationSpeedToolTip";
    public static final String actnAnimationTimeLabel = "actnAnimationTimeLabel";
    public static final String actnAnimationTimeRadioButton = "actnAnimationTimeRadioButton";
    public static final String actnAnimationTimeToolTip = "actnAnimationTimeToolTip";
    /**
     * The actnAnimation title key has no control suffix. Every actn stem except actnAll has a
     * Title key of its own, for example actnMovieTitle and actnSoundTitle, and actnQuit, actnSay
     * and actnStop have nothing but one.
     */
    public static final String actnAnimationTitle = "actnAnimationTitle";
    public static final String actnAnimationViewTab = "actnAnimationViewTab";
    /**
     * The actnDownload stem holds six keys: a title, a message, a URL label with its tool tip, and
     * a BrowseFTP button with its tool tip. Unlike actnMovie and actnSound, it has the BrowseFTP
     * button but no plain Browse button key.
     */
    public static final String actnDownloadBrowseFTPButton = "actnDownloadBrowseFTPButton";
    public static final String actnDownloadBrowseFTPToolTip = "actnDownloadBrowseFTPToolTip";
    public static final String actnDownloadMsg = "actnDownloadMsg";
    public static final String actnDownloadTitle = "actnDownloadTitle";
    public static final String actnDownloadURLLabel = "actnDownloadURLLabel";
    public static final String actnDownloadURLToolTip = "actnDownloadURLToolTip";
    /**
     * Seven keys share the actnHideShow stem; six end in String (Action, Hide, None, Object, Show,
     * Toggle) and one is the Title. No other key in the interface ends in String, so a selection
     * by that suffix returns exactly these six.
     */
    public static final String actnHideShowActionString = "actnHideShowActionString";
    public static final String actnHideShowHideString = "actnHideShowHideString";
    public static final String actnHideShowNoneString = "actnHideShowNoneString";
    public static final String actnHideShowObjectString = "actnHideShowObjectString";
    public static final String actnHideShowShowString = "actnHideShowShowString";
    public static final String actnHideShowTitle = "actnHideShowTitle";
    public static final String actnHideShowToggleString = "actnHideShowToggleString";
    /**
     * The actnMovie stem covers thirty-six keys ending at actnMovieWithToolTip. Three end in Tab
     * (Movie, Options, Position); Behind, Over and With are radio buttons, and Controller,
     * FirstFrame, LastFrame and Loop are check boxes, each of those seven with a same-stem
     * ToolTip. Horizontal and Vertical each come as a Label plus ToolTip pair.
     */
    public static final String actnMovieBehindRadioButton = "actnMovieBehindRadioButton";
    public static final String actnMovieBehindToolTip = "actnMovieBehindToolTip";
    public static final String actnMovieBrowseButton = "actnMovieBrowseButton";
    public static final String actnMovieBrowseFTPButton = "actnMovieBrowseFTPButton";
    public static final String actnMovieBrowseFTPToolTip = "actnMovieBrowseFTPToolTip";
    public static final String actnMovieBrowseTitle = "actnMovieBrowseTitle";
    public static final String actnMovieBrowseToolTip = "actnMovieBrowseToolTip";
    public static final String actnMovieCategoriesLabel = "actnMovieCategoriesLabel";
    public static final String actnMovieCategoriesToolTip = "actnMovieCategoriesToolTip";
    public static final String actnMovieControllerCheckBox = "actnMovieControllerCheckBox";
    public static final String actnMovieControllerToolTip = "actnMovieControllerToolTip";
    public static final String actnMovieFirstFrameCheckBox = "actnMovieFirstFrameCheckBox";
    public static final String actnMovieFirstFrameToolTip = "actnMovieFirstFrameToolTip";
    public static final String actnMovieHorizontalLabel = "actnMovieHorizontalLabel";
    public static final String actnMovieHorizontalToolTip = "actnMovieHorizontalToolTip";
    /**
     * actnMovieInUse has no control suffix; the same bare InUse ending appears on actnSoundInUse
     * and dlgButtonImageInUse, and the three are distinct strings, so each refers to its own
     * entry.
     */
    public static final String actnMovieInUse = "actnMovieInUse";
    public static final String actnMovieLastFrameCheckBox = "actnMovieLastFrameCheckBox";
    public static final String actnMovieLastFrameToolTip = "actnMovieLastFrameToolTip";
    public static final String actnMovieLoadingMsg = "actnMovieLoadingMsg";
    public static final String actnMovieLoopCheckBox = "actnMovieLoopCheckBox";
    public static final String actnMovieLoopToolTip = "actnMovieLoopToolTip";
    public static final String actnMovieMovieTab = "actnMovieMovieTab";
    public static final String actnMovieOptionsTab = "actnMovieOptionsTab";
    public static final String actnMovieOverRadioButton = "actnMovieOverRadioButton";
    public static final String actnMovieOverToolTip = "actnMovieOverToolTip";
    public static final String actnMoviePositionTab = "actnMoviePositionTab";
    /**
     * SelectedMsg and SelectedNoneMsg differ only by the word None and are separate strings.
     * actnSound has a SelectedMsg key but no SelectedNoneMsg counterpart, so replacing Movie with
     * Sound works for the first key and not the second.
     */
    public static final String actnMovieSelectedMsg = "actnMovieSelectedMsg";
    public static final String actnMovieSelectedNoneMsg = "actnMovieSelectedNoneMsg";
    public static final String actnMovieSelectedToolTip = "actnMovieSelectedToolTip";
    public static final String actnMovieSetButton = "actnMovieSetButton";
    public static final String actnMovieSetToolTip = "actnMovieSetToolTip";
    public static final String actnMovieTitle = "actnMovieTitle";
    public static final String actnMovieVerticalLabel = "actnMovieVerticalLabel";
    public static final String actnMovieVerticalToolTip = "actnMovieVerticalToolTip";
    public static final String actnMovieWithRadioButton = "actnMovieWithRadioButton";
    public static final String actnMovieWithToolTip = "actnMovieWithToolTip";
    /**
     * actnQuit, actnSay and actnStop each own exactly one key, a Title, and their stems appear in
     * no other key of the interface.
     */
    public static final String actnQuitTitle = "actnQuitTitle";
    /**
     * The actnRun stem holds seven keys with a plain Browse button, title and tool tip and no
     * BrowseFTP key, the opposite of actnDownload. Its Msg, Title, URLLabel and URLToolTip keys
     * match actnDownload suffix for suffix, so only the browse keys differ between the two stems.
     */
    public static final String actnRunBrowseButton = "actnRunBrowseButton";
    public static final String actnRunBrowseTitle = "actnRunBrowseTitle";
    public static final String actnRunBrowseToolTip = "actnRunBrowseToolTip";
    public static final String actnRunMsg = "actnRunMsg";
    public static final String actnRunTitle = "actnRunTitle";
    public static final String actnRunURLLabel = "actnRunURLLabel";
    public static final String actnRunURLToolTip = "actnRunURLToolTip";
    public static final String actnSayTitle = "actnSayTitle";
    /**
     * actnScript holds three keys. actnScriptSaveChanges and actnScriptSaveChangesTitle form a
     * body and title pair, like dlgAllSaveReplaceMsg and dlgAllSaveReplaceTitle, but here the body
     * key has no Msg suffix, so appending Msg to the stem names nothing.
     */
    public static final String actnScriptSaveChanges = "actnScriptSaveChanges";
    public static final String actnScriptSaveChangesTitle = "actnScriptSaveChangesTitle";
    public static final String actnScriptTitle = "actnScriptTitle";
    /**
     * The actnScroll stem holds twelve keys: ByLine and ByPixel radio buttons with tool tips,
     * LinesLabel and PixelsLabel with no tool tips, one RateToolTip with no Rate label, an Item
     * label and tool tip, a Top check box and tool tip, and a Title. The plural Lines and Pixels
     * labels and the singular ByLine and ByPixel buttons are different strings, so matching one
     * form does not reach the other.
     */
    public static final String actnScrollByLineRadioButton = "actnScrollByLineRadioButton";
    public static final String actnScrollByLineToolTip = "actnScrollByLineToolTip";
    public static final String actnScrollByPixelRadioButton = "actnScrollByPixelRadioButton";
    public static final String actnScrollByPixelToolTip = "actnScrollByPixelToolTip";
    public static final String actnScrollItemLabel = "actnScrollItemLabel";
    public static final String actnScrollItemToolTip = "actnScrollItemToolTip";
    public static final String actnScrollLinesLabel = "actnScrollLinesLabel";
    public static final String actnScrollPixelsLabel = "actnScrollPixelsLabel";
    public static final String actnScrollRateToolTip = "actnScrollRateToolTip";
    public static final String actnScrollTitle = "actnScrollTitle";
    public static final String actnScrollTopCheckBox = "actnScrollTopCheckBox";
    public static final String actnScrollTopToolTip = "actnScrollTopToolTip";
    /**
     * The actnSound stem has thirty-six keys through actnSoundWaitingMsg. Five end in Msg
     * (Initializing, Recording, Saving, Selected, Waiting), while actnSoundLoading has no Msg
     * suffix, so a selection by the Msg ending leaves it out.
     */
    public static final String actnSoundBrowseButton = "actnSoundBrowseButton";
    public static final String actnSoundBrowseFTPButton = "actnSoundBrowseFTPButton";
    public static final String actnSoundBrowseFTPToolTip = "actnSoundBrowseFTPToolTip";
    public static final String actnSoundBrowseTitle = "actnSoundBrowseTitle";
    public static final String actnSoundBrowseToolTip = "actnSoundBrowseToolTip";
    public static final String actnSoundCategoriesLabel = "actnSoundCategoriesLabel";
    public static final String actnSoundCategoriesToolTip = "actnSoundCategoriesToolTip";
    /**
     * Among the actnSound labels, Categories, Device, Name and Quality each have a ToolTip key on
     * the same stem, while the Gain, Level, Preview and Status labels have none; code expecting
     * every Label here to have a ToolTip partner would find no constant for those four.
     */
    public static final String actnSoundDeviceLabel = "actnSoundDeviceLabel";
    public static final String actnSoundDeviceToolTip = "actnSoundDeviceToolTip";
    public static final String actnSoundGainLabel = "actnSoundGainLabel";
    public static final String actnSoundInitializingMsg = "actnSoundInitializingMsg";
    public static final String actnSoundInUse = "actnSoundInUse";
    public static final String actnSoundLevelLabel = "actnSoundLevelLabel";
    public static final String actnSoundLoading = "actnSoundLoading";
    public static final String actnSoundLoopCheckBox = "actnSoundLoopCheckBox";
    public static final String actnSoundLoopToolTip = "actnSoundLoopToolTip";
    public static final String actnSoundNameLabel = "actnSoundNameLabel";
    public static final String actnSoundNameToolTip = "actnSoundNameToolTip";
    public static final String actnSoundOptionsTab = "actnSoundOptionsTab";
    public static final String actnSoundPreviewLabel = "actnSoundPreviewLabel";
    public static final String actnSoundQualityLabel = "actnSoundQualityLabel";
    public static final String actnSoundQualityToolTip = "actnSoundQualityToolTip";
    /**
     * RecordButton and StopButton have RecordToolTip and StopToolTip. actnSoundStopCheckBox reuses
     * the Stop stem for a check box, and the stem has one actnSoundStopToolTip only, not one per
     * control.
     */
    public static final String actnSoundRecordButton = "actnSoundRecordButton";
    public static final String actnSoundRecordingMsg = "actnSoundRecordingMsg";
    public static final String actnSoundRecordTab = "actnSoundRecordTab";
    public static final String actnSoundRecordToolTip = "actnSoundRecordToolTip";
    public static final String actnSoundSavingMsg = "actnSoundSavingMsg";
    public static final String actnSoundSelectedMsg = "actnSoundSelectedMsg";
    public static final String actnSoundSelectedToolTip = "actnSoundSelectedToolTip";
    public static final String actnSoundSoundsTab = "actnSoundSoundsTab";
    public static final String actnSoundStatusLabel = "actnSoundStatusLabel";
    public static final String actnSoundStopButton = "actnSoundStopButton";
    public static final String actnSoundStopCheckBox = "actnSoundStopCheckBox";
    public static final String actnSoundStopToolTip = "actnSoundStopToolTip";
    public static final String actnSoundTitle = "actnSoundTitle";
    public static final String actnSoundWaitingMsg = "actnSoundWaitingMsg";
    public static final String actnStopTitle = "actnStopTitle";
    /**
     * actnTimer holds nine keys. ArrivingToolTip and MouseToolTip have no Label, Button or
     * RadioButton sibling of the same stem, while Delay has a label and tool tip and Repeat has a
     * label, a radio button and a tool tip.
     */
    public static final String actnTimerArrivingToolTip = "actnTimerArrivingToolTip";
    public static final String actnTimerCaptionLabel = "actnTimerCaptionLabel";
    public static final String actnTimerDelayLabel = "actnTimerDelayLabel";
    public static final String actnTimerDelayToolTip = "actnTimerDelayToolTip";
    public static final String actnTimerMouseToolTip = "actnTimerMouseToolTip";
    public static final String actnTimerRepeatLabel = "actnTimerRepeatLabel";
    public static final String actnTimerRepeatRadioButton = "actnTimerRepeatRadioButton";
    public static final String actnTimerRepeatToolTip = "actnTimerRepeatToolTip";
    public static final String actnTimerTitle = "actnTimerTitle";
    /**
     * actnTransition closes the actn block with two keys; the label repeats Transition after the
     * stem, and that doubled form, actnTransitionTransitionLabel, is the exact text to match.
     */
    public static final String actnTransitionTitle = "actnTransitionTitle";
    public static final String actnTransitionTransitionLabel = "actnTransitionTransitionLabel";
    /**
     * Opens the dlg block, which runs through dlgWelcomeTitle. The dlgAll stem holds six keys:
     * Cancel, No, OK and Yes buttons and a SaveReplace message and title. dlgAllOKButton is the
     * only key in the interface ending in OKButton, and the only other Cancel button key is
     * dlgFindCancelButton; the remaining dialogs declare OKToolTip or CancelToolTip keys instead.
     */
    public static final String dlgAllCancelButton = "dlgAllCancelButton";
    public static final String dlgAllNoButton = "dlgAllNoButton";
    public static final String dlgAllOKButton = "dlgAllOKButton";
    public static final String dlgAllYesButton = "dlgAllYesButton";
    public static final String dlgAllSaveReplaceMsg = "dlgAllSaveReplaceMsg";
    public static final String dlgAllSaveReplaceTitle = "dlgAllSaveReplaceTitle";
    /**
     * dlgAbout has thirteen keys: the numbered C1 to C3, a Title, and nine words with no control
     * suffix at all (Art, Build, Design, Documentation, Programming, Registration, Testing,
     * Unregistered, Webwork).
     */
    public static final String dlgAboutArt = "dlgAboutArt";
    public static final String dlgAboutBuild = "dlgAboutBuild";
    /**
     * C1, C2 and C3 form a one-based run of three with no C0 and no C4; a key built as "dlgAboutC"
     * + n is declared here only for n from 1 to 3.
     */
    public static final String dlgAboutC1 = "dlgAboutC1";
    public static final String dlgAboutC2 = "dlgAboutC2";
    public static final String dlgAboutC3 = "dlgAboutC3";
    public static final String dlgAboutDesign = "dlgAboutDesign";
    public static final String dlgAboutDocumentation = "dlgAboutDocumentation";
    public static final String dlgAboutProgramming = "dlgAboutProgramming";
    public static final String dlgAboutRegistration = "dlgAboutRegistration";
    public static final String dlgAboutTesting = "dlgAboutTesting";
    public static final String dlgAboutTitle = "dlgAboutTitle";
    public static final String dlgAboutUnregistered = "dlgAboutUnregistered";
    public static final String dlgAboutWebwork = "dlgAboutWebwork";
    /**
     * The dlgAboutSystem keys begin with the same eight characters as the dlgAbout keys above, so
     * startsWith("dlgAbout") matches all twenty keys of both sets, thirteen plus these seven.
     */
    public static final String dlgAboutSystemCopyButton = "dlgAboutSystemCopyButton";
    public static final String dlgAboutSystemCopyToolTip = "dlgAboutSystemCopyToolTip";
    public static final String dlgAboutSystemPrompt = "dlgAboutSystemPrompt";
    public static final String dlgAboutSystemSaveButton = "dlgAboutSystemSaveButton";
    public static final String dlgAboutSystemSaveToolTip = "dlgAboutSystemSaveToolTip";
    public static final String dlgAboutSystemSaveTitle = "dlgAboutSystemSaveTitle";
    public static final String dlgAboutSystemTitle = "dlgAboutSystemTitle";

    /**
     * dlgAction has twenty-three keys. Nine end in RadioButton (AnotherProject, BackPage,
     * AnotherPage, FirstPage, GotoNone, GotoURL, LastPage, NextPage, PreviousPage) and each has a
     * ToolTip on the same stem; the rest are OK and Cancel tool tips, the DoThis and Goto labels
     * and a Title.
     */
    public static final String dlgActionAnotherProjectRadioButton = "dlgActionAnotherProjectRadioButton";
    public static final String dlgActionAnotherProjectToolTip = "dlgActionAnotherProjectToolTip";
    public static final String dlgActionBackPageRadioButton = "dlgActionBackPageRadioButton";
    public static final String dlgActionBackPageToolTip = "dlgActionBackPageToolTip";
    public static final String dlgActionCancelToolTip = "dlgActionCancelToolTip";
    public static final String dlgActionDoThisLabel = "dlgActionDoThisLabel";
    /**
     * AnotherPage is declared between DoThisLabel and FirstPage rather than next to
     * AnotherProject; declaration order inside an interface does not affect values or lookups, so
     * the lines can be reordered freely.
     */
    public static final String dlgActionAnotherPageRadioButton = "dlgActionAnotherPageRadioButton";
    public static final String dlgActionAnotherPageToolTip = "dlgActionAnotherPageToolTip";
    public static final String dlgActionFirstPageRadioButton = "dlgActionFirstPageRadioButton";
    public static final String dlgActionFirstPageToolTip = "dlgActionFirstPageToolTip";
    public static final String dlgActionGotoLabel = "dlgActionGotoLabel";
    public static final String dlgActionGotoNoneRadioButton = "dlgActionGotoNoneRadioButton";
    public static final String dlgActionGotoNoneToolTip = "dlgActionGotoNoneToolTip";
    public static final String dlgActionGotoURLRadioButton = "dlgActionGotoURLRadioButton";
    public static final String dlgActionGotoURLToolTip = "dlgActionGotoURLToolTip";
    public static final String dlgActionLastPageRadioButton = "dlgActionLastPageRadioButton";
    public static final String dlgActionLastPageToolTip = "dlgActionLastPageToolTip";
    public static final String dlgActionNextPageRadioButton = "dlgActionNextPageRadioButton";
    public static final String dlgActionNextPageToolTip = "dlgActionNextPageToolTip";
    public static final String dlgActionOKToolTip = "dlgActionOKToolTip";
    public static final String dlgActionPreviousPageRadioButton = "dlgActionPreviousPageRadioButton";
    public static final String dlgActionPreviousPageToolTip = "dlgActionPreviousPageToolTip";
    public static final String dlgActionTitle = "dlgActionTitle";
    /**
     * dlgButtonImage holds thirty-five keys. Normal, Pressed and Rollover are radio buttons;
     * Hidden, Highlight and Resize are check boxes; Actions, Browse, BrowseFTP and Clear are
     * buttons; each of these ten controls has a same-stem ToolTip.
     */
    public static final String dlgButtonImageActionsButton = "dlgButtonImageActionsButton";
    public static final String dlgButtonImageActionsToolTip = "dlgButtonImageActionsToolTip";
    public static final String dlgButtonImageBrowseButton = "dlgButtonImageBrowseButton";
    public static final String dlgButtonImageBrowseToolTip = "dlgButtonImageBrowseToolTip";
    public static final String dlgButtonImageBrowseFTPButton = "dlgButtonImageBrowseFTPButton";
    public static final String dlgButtonImageBrowseFTPToolTip = "dlgButtonImageBrowseFTPToolTip";
    public static final String dlgButtonImageCancelToolTip = "dlgButtonImageCancelToolTip";
    public static final String dlgButtonImageCategoriesLabel = "dlgButtonImageCategoriesLabel";
    public static final String dlgButtonImageCategoriesToolTip = "dlgButtonImageCategoriesToolTip";
    public static final String dlgButtonImageClearButton = "dlgButtonImageClearButton";
    public static final String dlgButtonImageClearToolTip = "dlgButtonImageClearToolTip";
    public static final String dlgButtonImageForLabel = "dlgButtonImageForLabel";
    public static final String dlgButtonImageHiddenCheckBox = "dlgButtonImageHiddenCheckBox";
    public static final String dlgButtonImageHiddenToolTip = "dlgButtonImageHiddenToolTip";
    public static final String dlgButtonImageHighlightCheckBox = "dlgButtonImageHighlightCheckBox";
    public static final String dlgButtonImageHighlightToolTip = "dlgButtonImageHighlightToolTip";
    public static final String dlgButtonImageInUse = "dlgButtonImageInUse";
    public static final String dlgButtonImageNameLabel = "dlgButtonImageNameLabel";
    public static final String dlgButtonImageNameToolTip = "dlgButtonImageNameToolTip";
    public static final String dlgButtonImageNormalRadioButton = "dlgButtonImageNormalRadioButton";
    public static final String dlgButtonImageNormalToolTip = "dlgButtonImageNormalToolTip";
    public static final String dlgButtonImageOKToolTip = "dlgButtonImageOKToolTip";
    public static final String dlgButtonImageOptionsLabel = "dlgButtonImageOptionsLabel";
    public static final String dlgButtonImagePressedRadioButton = "dlgButtonImagePressedRadioButton";
    public static final String dlgButtonImagePressedToolTip = "dlgButtonImagePressedToolTip";
    /**
     * Preview has a label and a tool tip, while SelectionToolTip stands with no Selection control
     * key and the For and Options labels have no tool tips, so not every stem in this set resolves
     * to both a Label and a ToolTip.
     */
    public static final String dlgButtonImagePreviewLabel = "dlgButtonImagePreviewLabel";
    public static final String dlgButtonImagePreviewToolTip = "dlgButtonImagePreviewToolTip";
    public static final String dlgButtonImageResizeCheckBox = "dlgButtonImageResizeCheckBox";
    public static final String dlgButtonImageResizeToolTip = "dlgButtonImageResizeToolTip";
    public static final String dlgButtonImageRolloverRadioButton = "dlgButtonImageRolloverRadioButton";
    public static final String dlgButtonImageRolloverToolTip = "dlgButtonImageRolloverToolTip";
    public static final String dlgButtonImageSelectionToolTip = "dlgButtonImageSelectionToolTip";
    /**
     * Title, Title2 and Title3 use an unnumbered first key followed by 2 and 3.
     * "dlgButtonImageTitle" + n is declared for n = 2 and 3; n = 1 gives dlgButtonImageTitle1,
     * which is not declared, so the first title is only reachable by the bare form.
     */
    public static final String dlgButtonImageTitle = "dlgButtonImageTitle";
    public static final String dlgButtonImageTitle2 = "dlgButtonImageTitle2";
    public static final String dlgButtonImageTitle3 = "dlgButtonImageTitle3";
    /**
     * dlgButtonOptions holds forty-two keys. Twelve end in Button (Actions, Flood, Icon, Image,
     * Invisible, Lasso, Named, Outline, Oval, Rounded, Square, Style) and three in CheckBox
     * (Borders, Hidden, Highlight), each with a same-stem ToolTip; the rest are labels, OK and
     * Cancel tool tips, two Preview tool tips and the Title and Title2 keys.
     */
    public static final String dlgButtonOptionsActionsButton = "dlgButtonOptionsActionsButton";
    public static final String dlgButtonOptionsActionsToolTip = "dlgButtonOptionsActionsToolTip";
    public static final String dlgButtonOptionsBordersCheckBox = "dlgButtonOptionsBordersCheckBox";
    public static final String dlgButtonOptionsBordersToolTip = "dlgButtonOptionsBordersToolTip";
    public static final String dlgButtonOptionsButtonKindLabel = "dlgButtonOptionsButtonKindLabel";
    public static final String dlgButtonOptionsButtonShapeLabel = "dlgButtonOptionsButtonShapeLabel";
    public static final String dlgButtonOptionsCancelToolTip = "dlgButtonOptionsCancelToolTip";
    public static final String dlgButtonOptionsFloodButton = "dlgButtonOptionsFloodButton";
    public static final String dlgButtonOptionsFloodToolTip = "dlgButtonOptionsFloodToolTip";
    public static final String dlgButtonOptionsHiddenCheckBox = "dlgButtonOptionsHiddenCheckBox";
    public static final String dlgButtonOptionsHiddenToolTip = "dlgButtonOptionsHiddenToolTip";
    public static final String dlgButtonOptionsHighlightCheckBox = "dlgButtonOptionsHighlightCheckBox";
    public static final String dlgButtonOptionsHighlightToolTip = "dlgButtonOptionsHighlightToolTip";
    public static final String dlgButtonOptionsIconButton = "dlgButtonOptionsIconButton";
    public static final String dlgButtonOptionsIconToolTip = "dlgButtonOptionsIconToolTip";
    public static final String dlgButtonOptionsImageButton = "dlgButtonOptionsImageButton";
    public static final String dlgButtonOptionsImageToolTip = "dlgButtonOptionsImageToolTip";
    public static final String dlgButtonOptionsInvisibleButton = "dlgButtonOptionsInvisibleButton";
    public static final String dlgButtonOptionsInvisibleToolTip = "dlgButtonOptionsInvisibleToolTip";
    public static final String dlgButtonOptionsLassoButton = "dlgButtonOptionsLassoButton";
    public static final String dlgButtonOptionsLassoToolTip = "dlgButtonOptionsLassoToolTip";
    public static final String dlgButtonOptionsNameLabel = "dlgButtonOptionsNameLabel";
    public static final String dlgButtonOptionsNameToolTip = "dlgButtonOptionsNameToolTip";
    public static final String dlgButtonOptionsNamedButton = "dlgButtonOptionsNamedButton";
    public static final String dlgButtonOptionsNamedToolTip = "dlgButtonOptionsNamedToolTip";
    public static final String dlgButtonOptionsOKToolTip = "dlgButtonOptionsOKToolTip";
    public static final String dlgButtonOptionsOutlineButton = "dlgButtonOptionsOutlineButton";
    public static final String dlgButtonOptionsOutlineToolTip = "dlgButtonOptionsOutlineToolTip";
    public static final String dlgButtonOptionsOvalButton = "dlgButtonOptionsOvalButton";
    public static final String dlgButtonOptionsOvalToolTip = "dlgButtonOptionsOvalToolTip";
    /**
     * PreviewButtonToolTip and PreviewToolTip are two tool tip keys for the Preview stem with no
     * Preview label or button key beside them; they are different strings and not interchangeable.
     */
    public static final String dlgButtonOptionsPreviewButtonToolTip = "dlgButtonOptionsPreviewButtonToolTip";
    public static final String dlgButtonOptionsPreviewToolTip = "dlgButtonOptionsPreviewToolTip";
    public static final String dlgButtonOptionsRoundedButton = "dlgButtonOptionsRoundedButton";
    public static final String dlgButtonOptionsRoundedToolTip = "dlgButtonOptionsRoundedToolTip";
    public static final String dlgButtonOptionsSquareButton = "dlgButtonOptionsSquareButton";
    public static final String dlgButtonOptionsSquareToolTip = "dlgButtonOptionsSquareToolTip";
    public static final String dlgButtonOptionsStyleButton = "dlgButtonOptionsStyleButton";
    public static final String dlgButtonOptionsStyleToolTip = "dlgButtonOptionsStyleToolTip";
    /**
     * TitleLabel, TitleToolTip, Title and Title2 all contain Title, but only the last two end in
     * it; TitleLabel and TitleToolTip follow the Label and ToolTip pattern of NameLabel and
     * NameToolTip.
     */
    public static final String dlgButtonOptionsTitleLabel = "dlgButtonOptionsTitleLabel";
    public static final String dlgButtonOptionsTitleToolTip = "dlgButtonOptionsTitleToolTip";
    public static final String dlgButtonOptionsTitle = "dlgButtonOptionsTitle";
    public static final String dlgButtonOptionsTitle2 = "dlgButtonOptionsTitle2";
    /**
     * dlgButtonStyle holds ten keys: BackColor and TextColor each as Label plus ToolTip, a Preview
     * stem with Title, Label and ToolTip, OK and Cancel tool tips, and a Title. Preview is the
     * only stem in this set with three keys.
     */
    public static final String dlgButtonStyleBackColorLabel = "dlgButtonStyleBackColorLabel";
    public static final String dlgButtonStyleBackColorToolTip = "dlgButtonStyleBackColorToolTip";
    public static final String dlgButtonStyleCancelToolTip = "dlgButtonStyleCancelToolTip";
    public static final String dlgButtonStyleOKToolTip = "dlgButtonStyleOKToolTip";
    public static final String dlgButtonStylePreviewTitle = "dlgButtonStylePreviewTitle";
    public static final String dlgButtonStylePreviewLabel = "dlgButtonStylePreviewLabel";
    public static final String dlgButtonStylePreviewToolTip = "dlgButtonStylePreviewToolTip";
    public static final String dlgButtonStyleTextColorLabel = "dlgButtonStyleTextColorLabel";
    public static final String dlgButtonStyleTextColorToolTip = "dlgButtonStyleTextColorToolTip";
    public static final String dlgButtonStyleTitle = "dlgButtonStyleTitle";
    /**
     * dlgCheckForSaveText pairs with dlgCheckForSaveTitle; its body key ends in Text where
     * dlgDragTip, dlgHiddenMenuBar and dlgLargeFont use Msg, so a key built from this stem plus
     * Msg names nothing.
     */
    public static final String dlgCheckForSaveText = "dlgCheckForSaveText";
    public static final String dlgCheckForSaveTitle = "dlgCheckForSaveTitle";
    /**
     * dlgColorPicker has four keys: OK and Cancel tool tips, a Color label with no tool tip, and a
     * Title.
     */
    public static final String dlgColorPickerCancelToolTip = "dlgColorPickerCancelToolTip";
    public static final String dlgColorPickerColorLabel = "dlgColorPickerColorLabel";
    public static final String dlgColorPickerOKToolTip = "dlgColorPickerOKToolTip";
    public static final String dlgColorPickerTitle = "dlgColorPickerTitle";
    public static final String dlgDragTipMsg = "dlgDragTipMsg";
    public static final String dlgDragTipTitle = "dlgDragTipTitle";

    /**
     * dlgEnterRegistration holds fourteen keys. BuyIt, Quit and TryIt are buttons with tool tips;
     * Code is a label with a tool tip; Enter and Invalid are labels without; NoCodeMsg is a
     * message; there is an OK tool tip and no Cancel tool tip; and BuyTitle sits beside the plain
     * Title, giving the stem two Title keys.
     */
    public static final String dlgEnterRegistrationBuyItButton = "dlgEnterRegistrationBuyItButton";
    public static final String dlgEnterRegistrationBuyItToolTip = "dlgEnterRegistrationBuyItToolTip";
    public static final String dlgEnterRegistrationBuyTitle = "dlgEnterRegistrationBuyTitle";
    public static final String dlgEnterRegistrationCodeLabel = "dlgEnterRegistrationCodeLabel";
    public static final String dlgEnterRegistrationCodeToolTip = "dlgEnterRegistrationCodeToolTip";
    public static final String dlgEnterRegistrationEnterLabel = "dlgEnterRegistrationEnterLabel";
    public static final String dlgEnterRegistrationInvalidLabel = "dlgEnterRegistrationInvalidLabel";
    public static final String dlgEnterRegistrationNoCodeMsg = "dlgEnterRegistrationNoCodeMsg";
    public static final String dlgEnterRegistrationOKToolTip = "dlgEnterRegistrationOKToolTip";
    public static final String dlgEnterRegistrationQuitButton = "dlgEnterRegistrationQuitButton";
    public static final String dlgEnterRegistrationQuitToolTip = "dlgEnterRegistrationQuitToolTip";
    public static final String dlgEnterRegistrationTitle = "dlgEnterRegistrationTitle";
    public static final String dlgEnterRegistrationTryItButton = "dlgEnterRegistrationTryItButton";
    public static final String dlgEnterRegistrationTryItToolTip = "dlgEnterRegistrationTryItToolTip";
    /**
     * dlgExportHTML holds twenty-six keys: FleName, MsgTitle, twenty-one numbered messages,
     * ProgressTitle, ProgressWritingPage and SaveTitle. Three of them end in Title, each a
     * separate string.
     */
    public static final String dlgExportHTMLFleName = "dlgExportHTMLFleName";
    public static final String dlgExportHTMLMsgTitle = "dlgExportHTMLMsgTitle";
    /**
     * Msg1 through Msg21 form a one-based run of twenty-one with no gap and no Msg0.
     * "dlgExportHTMLMsg" + n is declared for n from 1 to 21; n = 22 names nothing. Because the
     * digits are text, startsWith("dlgExportHTMLMsg1") matches eleven keys (Msg1 and Msg10 to
     * Msg19), and startsWith("dlgExportHTMLMsg") matches twenty-two, since MsgTitle begins the
     * same way.
     */
    public static final String dlgExportHTMLMsg1 = "dlgExportHTMLMsg1";
    public static final String dlgExportHTMLMsg2 = "dlgExportHTMLMsg2";
    public static final String dlgExportHTMLMsg3 = "dlgExportHTMLMsg3";
    public static final String dlgExportHTMLMsg4 = "dlgExportHTMLMsg4";
    public static final String dlgExportHTMLMsg5 = "dlgExportHTMLMsg5";
    public static final String dlgExportHTMLMsg6 = "dlgExportHTMLMsg6";
    public static final String dlgExportHTMLMsg7 = "dlgExportHTMLMsg7";
    public static final String dlgExportHTMLMsg8 = "dlgExportHTMLMsg8";
    public static final String dlgExportHTMLMsg9 = "dlgExportHTMLMsg9";
    public static final String dlgExportHTMLMsg10 = "dlgExportHTMLMsg10";
    public static final String dlgExportHTMLMsg11 = "dlgExportHTMLMsg11";
    public static final String dlgExportHTMLMsg12 = "dlgExportHTMLMsg12";
    public static final String dlgExportHTMLMsg13 = "dlgExportHTMLMsg13";
    public static final String dlgExportHTMLMsg14 = "dlgExportHTMLMsg14";
    public static final String dlgExportHTMLMsg15 = "dlgExportHTMLMsg15";
    public static final String dlgExportHTMLMsg16 = "dlgExportHTMLMsg16";
    public static final String dlgExportHTMLMsg17 = "dlgExportHTMLMsg17";
    public static final String dlgExportHTMLMsg18 = "dlgExportHTMLMsg18";
    public static final String dlgExportHTMLMsg19 = "dlgExportHTMLMsg19";
    public static final String dlgExportHTMLMsg20 = "dlgExportHTMLMsg20";
    public static final String dlgExportHTMLMsg21 = "dlgExportHTMLMsg21";
    /**
     * ProgressTitle and ProgressWritingPage belong to the dlgExportHTML stem;
     * dlgProgressWritingPage further on ends with the same words but is a separate string, so the
     * two are not interchangeable.
     */
    public static final String dlgExportHTMLProgressTitle = "dlgExportHTMLProgressTitle";
    public static final String dlgExportHTMLProgressWritingPage = "dlgExportHTMLProgressWritingPage";
    public static final String dlgExportHTMLSaveTitle = "dlgExportHTMLSaveTitle";
    /**
     * dlgExportPagesTitle differs from dlgExportPageTitle only by the s after Page, and because
     * Pages begins with Page, startsWith("dlgExportPage") matches all three of these keys.
     */
    public static final String dlgExportPageName = "dlgExportPageName";
    public static final String dlgExportPageTitle = "dlgExportPageTitle";
    public static final String dlgExportPagesTitle = "dlgExportPagesTitle";
    /**
     * dlgFindFileMsg, dlgFindFileTitle and dlgFindFileTitle2 begin with dlgFind, as do the
     * fourteen keys that follow, so a prefix test on dlgFind gathers seventeen keys from two
     * stems.
     */
    public static final String dlgFindFileMsg = "dlgFindFileMsg";
    public static final String dlgFindFileTitle = "dlgFindFileTitle";
    public static final String dlgFindFileTitle2 = "dlgFindFileTitle2";
    /**
     * The fourteen dlgFind keys are four buttons (Cancel, Find, ReplaceAll, Replace), four check
     * boxes (Case, SearchSelection, Stop, WholeWord), two radio buttons (Down, Up), three labels
     * (Direction, Find, Replace) and a Title. None of them has a ToolTip key, unlike most dialog
     * stems here.
     */
    public static final String dlgFindCancelButton = "dlgFindCancelButton";
    public static final String dlgFindCaseCheckBox = "dlgFindCaseCheckBox";
    public static final String dlgFindDirectionLabel = "dlgFindDirectionLabel";
    public static final String dlgFindDownRadioButton = "dlgFindDownRadioButton";
    public static final String dlgFindFindButton = "dlgFindFindButton";
    public static final String dlgFindFindLabel = "dlgFindFindLabel";
    public static final String dlgFindReplaceAllButton = "dlgFindReplaceAllButton";
    public static final String dlgFindReplaceButton = "dlgFindReplaceButton";
    public static final String dlgFindReplaceLabel = "dlgFindReplaceLabel";
    public static final String dlgFindSearchSelectionCheckBox = "dlgFindSearchSelectionCheckBox";
    public static final String dlgFindStopCheckBox = "dlgFindStopCheckBox";
    public static final String dlgFindTitle = "dlgFindTitle";
    public static final String dlgFindUpRadioButton = "dlgFindUpRadioButton";
    public static final String dlgFindWholeWordCheckBox = "dlgFindWholeWordCheckBox";

    /**
     * dlgFontStyle holds fifteen keys. Bold, Font, Italic, Preview and Size each have a Label and
     * a ToolTip, Size adding a second tool tip, SizeToolTip2; FontCharacteristics, Style and
     * TextColor are labels without tool tips; the last key is the Title.
     */
    public static final String dlgFontStyleBoldLabel = "dlgFontStyleBoldLabel";
    public static final String dlgFontStyleBoldToolTip = "dlgFontStyleBoldToolTip";
    public static final String dlgFontStyleFontCharacteristicsLabel = "dlgFontStyleFontCharacteristicsLabel";
    public static final String dlgFontStyleFontLabel = "dlgFontStyleFontLabel";
    public static final String dlgFontStyleFontToolTip = "dlgFontStyleFontToolTip";
    public static final String dlgFontStyleItalicLabel = "dlgFontStyleItalicLabel";
    public static final String dlgFontStyleItalicToolTip = "dlgFontStyleItalicToolTip";
    public static final String dlgFontStylePreviewLabel = "dlgFontStylePreviewLabel";
    public static final String dlgFontStylePreviewToolTip = "dlgFontStylePreviewToolTip";
    public static final String dlgFontStyleSizeLabel = "dlgFontStyleSizeLabel";
    public static final String dlgFontStyleSizeToolTip = "dlgFontStyleSizeToolTip";
    public static final String dlgFontStyleSizeToolTip2 = "dlgFontStyleSizeToolTip2";
    public static final String dlgFontStyleStyleLabel = "dlgFontStyleStyleLabel";
    public static final String dlgFontStyleTextColorLabel = "dlgFontStyleTextColorLabel";
    public static final String dlgFontStyleTitle = "dlgFontStyleTitle";
    /**
     * dlgFTPChooser holds thirty-nine keys through dlgFTPChooserUserToolTip. Open and Save each
     * have a Button, a Title, a ToolTip, a label (Open and SaveAs) and their own cancel tool tip,
     * CancelOpenToolTip and CancelSaveToolTip, so the two sides mirror each other except for the
     * label wording.
     */
    public static final String dlgFTPChooserCancelOpenToolTip = "dlgFTPChooserCancelOpenToolTip";
    public static final String dlgFTPChooserCancelSaveToolTip = "dlgFTPChooserCancelSaveToolTip";
    public static final String dlgFTPChooserConnectButton = "dlgFTPChooserConnectButton";
    public static final String dlgFTPChooserConnectToolTip = "dlgFTPChooserConnectToolTip";
    public static final String dlgFTPChooserFavoriteCheckBox = "dlgFTPChooserFavoriteCheckBox";
    public static final String dlgFTPChooserFavoriteToolTip = "dlgFTPChooserFavoriteToolTip";
    public static final String dlgFTPChooserNameLabel = "dlgFTPChooserNameLabel";
    public static final String dlgFTPChooserNameToolTip = "dlgFTPChooserNameToolTip";
    public static final String dlgFTPChooserNewToolTip = "dlgFTPChooserNewToolTip";
    public static final String dlgFTPChooserOpenButton = "dlgFTPChooserOpenButton";
    public static final String dlgFTPChooserOpenDirectoryButton = "dlgFTPChooserOpenDirectoryButton";
    public static final String dlgFTPChooserOpenDirectoryToolTip = "dlgFTPChooserOpenDirectoryToolTip";
    public static final String dlgFTPChooserOpenLabel = "dlgFTPChooserOpenLabel";
    public static final String dlgFTPChooserOpenTitle = "dlgFTPChooserOpenTitle";
    public static final String dlgFTPChooserOpenToolTip = "dlgFTPChooserOpenToolTip";
    /**
     * Password has two tool tip keys: this one, declared ahead of the check box it names, and
     * dlgFTPChooserPasswordToolTip, declared right after the Password label. They are distinct
     * strings, and the check box text is reached only through the longer one.
     */
    public static final String dlgFTPChooserPasswordCheckBoxToolTip = "dlgFTPChooserPasswordCheckBoxToolTip";
    public static final String dlgFTPChooserPasswordCheckBox = "dlgFTPChooserPasswordCheckBox";
    public static final String dlgFTPChooserPasswordLabel = "dlgFTPChooserPasswordLabel";
    public static final String dlgFTPChooserPasswordToolTip = "dlgFTPChooserPasswordToolTip";
    public static final String dlgFTPChooserProjectToolTip = "dlgFTPChooserProjectToolTip";
    public static final String dlgFTPChooserProxyButton = "dlgFTPChooserProxyButton";
    public static final String dlgFTPChooserProxyToolTip = "dlgFTPChooserProxyToolTip";
    public static final String dlgFTPChooserSaveAsLabel = "dlgFTPChooserSaveAsLabel";
    public static final String dlgFTPChooserSaveButton = "dlgFTPChooserSaveButton";
    public static final String dlgFTPChooserSaveTitle = "dlgFTPChooserSaveTitle";
    public static final String dlgFTPChooserSaveToolTip = "dlgFTPChooserSaveToolTip";
    public static final String dlgFTPChooserServerLabel = "dlgFTPChooserServerLabel";
    public static final String dlgFTPChooserServerToolTip = "dlgFTPChooserServerToolTip";
    public static final String dlgFTPChooserShowAllButton = "dlgFTPChooserShowAllButton";
    public static final String dlgFTPChooserShowAllToolTip = "dlgFTPChooserShowAllToolTip";
    public static final String dlgFTPChooserSiteName = "dlgFTPChooserSiteName";
    /**
     * Five keys carry the Status stem: Connecting, Idle, Reading, Status and WhichAreDir. The
     * fourth doubles the word, so its exact text is dlgFTPChooserStatusStatus.
     */
    public static final String dlgFTPChooserStatusConnecting = "dlgFTPChooserStatusConnecting";
    public static final String dlgFTPChooserStatusIdle = "dlgFTPChooserStatusIdle";
    public static final String dlgFTPChooserStatusReading = "dlgFTPChooserStatusReading";
    public static final String dlgFTPChooserStatusStatus = "dlgFTPChooserStatusStatus";
    public static final String dlgFTPChooserStatusWhichAreDir = "dlgFTPChooserStatusWhichAreDir";
    public static final String dlgFTPChooserUpToolTip = "dlgFTPChooserUpToolTip";
    public static final String dlgFTPChooserUserLabel = "dlgFTPChooserUserLabel";
    public static final String dlgFTPChooserUserToolTip = "dlgFTPChooserUserToolTip";
    /**
     * dlgFTPGetName holds nine keys: Host, Password and User each as Label plus ToolTip, OK and
     * Cancel tool tips and a Title. dlgFTPChooser has Password and User pairs too, and a Server
     * pair where this set has Host; each set has its own prefix, so none of these keys finds a key
     * of the other set.
     */
    public static final String dlgFTPGetNameCancelToolTip = "dlgFTPGetNameCancelToolTip";
    public static final String dlgFTPGetNameHostLabel = "dlgFTPGetNameHostLabel";
    public static final String dlgFTPGetNameHostToolTip = "dlgFTPGetNameHostToolTip";
    public static final String dlgFTPGetNameOKToolTip = "dlgFTPGetNameOKToolTip";
    public static final String dlgFTPGetNamePasswordLabel = "dlgFTPGetNamePasswordLabel";
    public static final String dlgFTPGetNamePasswordToolTip = "dlgFTPGetNamePasswordToolTip";
    public static final String dlgFTPGetNameTitle = "dlgFTPGetNameTitle";
    public static final String dlgFTPGetNameUserLabel = "dlgFTPGetNameUserLabel";
    public static final String dlgFTPGetNameUserToolTip = "dlgFTPGetNameUserToolTip";
    /**
     * dlgFTPNew holds five keys. Its prefix is not a prefix of dlgFTPChooserNewToolTip, because
     * Chooser stands between FTP and New there, so startsWith("dlgFTPNew") picks up these five
     * only.
     */
    public static final String dlgFTPNewCancelToolTip = "dlgFTPNewCancelToolTip";
    public static final String dlgFTPNewNameLabel = "dlgFTPNewNameLabel";
    public static final String dlgFTPNewNameToolTip = "dlgFTPNewNameToolTip";
    public static final String dlgFTPNewOKToolTip = "dlgFTPNewOKToolTip";
    public static final String dlgFTPNewTitle = "dlgFTPNewTitle";
    /**
     * dlgGetImageTitle is a lone Title with no other key on its stem; dlgHiddenMenuBar and
     * dlgLargeFont that follow are each a Msg and Title pair.
     */
    public static final String dlgGetImageTitle = "dlgGetImageTitle";
    public static final String dlgHiddenMenuBarMsg = "dlgHiddenMenuBarMsg";
    public static final String dlgHiddenMenuBarTitle = "dlgHiddenMenuBarTitle";
    /**
     * dlgJump has five keys: a Page label and tool tip, OK and Cancel tool tips, and a Title.
     */
    public static final String dlgJumpCancelToolTip = "dlgJumpCancelToolTip";
    public static final String dlgJumpOKToolTip = "dlgJumpOKToolTip";
    public static final String dlgJumpPageLabel = "dlgJumpPageLabel";
    public static final String dlgJumpPageToolTip = "dlgJumpPageToolTip";
    public static final String dlgJumpTitle = "dlgJumpTitle";
    public static final String dlgLargeFontMsg = "dlgLargeFontMsg";
    public static final String dlgLargeFontTitle = "dlgLargeFontTitle";
    /**
     * dlgLinkFixer holds eleven keys: Browse with Button, Title and ToolTip; BrowseFTP and Ignore
     * each with Button and ToolTip; an OK tool tip and no Cancel one; a Title; and a URL label
     * with its tool tip.
     */
    public static final String dlgLinkFixerBrowseButton = "dlgLinkFixerBrowseButton";
    public static final String dlgLinkFixerBrowseFTPButton = "dlgLinkFixerBrowseFTPButton";
    public static final String dlgLinkFixerBrowseFTPToolTip = "dlgLinkFixerBrowseFTPToolTip";
    public static final String dlgLinkFixerBrowseTitle = "dlgLinkFixerBrowseTitle";
    public static final String dlgLinkFixerBrowseToolTip = "dlgLinkFixerBrowseToolTip";
    public static final String dlgLinkFixerIgnoreButton = "dlgLinkFixerIgnoreButton";
    public static final String dlgLinkFixerIgnoreToolTip = "dlgLinkFixerIgnoreToolTip";
    public static final String dlgLinkFixerOKToolTip = "dlgLinkFixerOKToolTip";
    public static final String dlgLinkFixerTitle = "dlgLinkFixerTitle";
    /**
     * The label is written URLabel while its tool tip is URLToolTip. Replacing Label with ToolTip
     * in dlgLinkFixerURLabel gives dlgLinkFixerURToolTip, which is not declared, so the tool tip
     * key cannot be derived from the label key by that swap.
     */
    public static final String dlgLinkFixerURLabel = "dlgLinkFixerURLabel";
    public static final String dlgLinkFixerURLToolTip = "dlgLinkFixerURLToolTip";
    /**
     * dlgLoading has two keys; the label key repeats Loading after the stem, so its exact text is
     * dlgLoadingLoadingLabel.
     */
    public static final String dlgLoadingLoadingLabel = "dlgLoadingLoadingLabel";
    public static final String dlgLoadingTitle = "dlgLoadingTitle";
    /**
     * dlgLocation has seventeen keys. Flood, Lasso, Path and Select each come as a Msg and Title
     * pair, PositionTitle has no Msg, EditPath, Help and Preview are Button plus ToolTip pairs,
     * and OK and Cancel tool tips complete the set.
     */
    public static final String dlgLocationCancelToolTip = "dlgLocationCancelToolTip";
    public static final String dlgLocationOKToolTip = "dlgLocationOKToolTip";
    public static final String dlgLocationEditPathButton = "dlgLocationEditPathButton";
    public static final String dlgLocationEditPathToolTip = "dlgLocationEditPathToolTip";
    public static final String dlgLocationFloodMsg = "dlgLocationFloodMsg";
    public static final String dlgLocationFloodTitle = "dlgLocationFloodTitle";
    public static final String dlgLocationHelpButton = "dlgLocationHelpButton";
    public static final String dlgLocationHelpToolTip = "dlgLocationHelpToolTip";
    public static final String dlgLocationLassoMsg = "dlgLocationLassoMsg";
    public static final String dlgLocationLassoTitle = "dlgLocationLassoTitle";
    /**
     * dlgLocationPathMsg and dlgLocationEditPathButton both contain Path under different stems;
     * startsWith("dlgLocationPath") matches only PathMsg and PathTitle, since EditPath puts Edit
     * first.
     */
    public static final String dlgLocationPathMsg = "dlgLocationPathMsg";
    public static final String dlgLocationPathTitle = "dlgLocationPathTitle";
    public static final String dlgLocationPositionTitle = "dlgLocationPositionTitle";
    public static final String dlgLocationPreviewButton = "dlgLocationPreviewButton";
    public static final String dlgLocationPreviewToolTip = "dlgLocationPreviewToolTip";
    public static final String dlgLocationSelectMsg = "dlgLocationSelectMsg";
    public static final String dlgLocationSelectTitle = "dlgLocationSelectTitle";
    /**
     * dlgMem holds eight keys: seven labels (Free, Java, OS, QT, QTText, Total, Used) and a Title.
     * The errInfo keys later on carry a parallel set of words as separate strings, so changing a
     * constant in one set does not alter the other.
     */
    public static final String dlgMemFreeLabel = "dlgMemFreeLabel";
    public static final String dlgMemJavaLabel = "dlgMemJavaLabel";
    public static final String dlgMemOSLabel = "dlgMemOSLabel";
    public static final String dlgMemQTLabel = "dlgMemQTLabel";
    public static final String dlgMemQTTextLabel = "dlgMemQTTextLabel";
    public static final String dlgMemTitle = "dlgMemTitle";
    public static final String dlgMemTotalLabel = "dlgMemTotalLabel";
    public static final String dlgMemUsedLabel = "dlgMemUsedLabel";
    /**
     * dlgName, dlgNoMissingMedia and dlgNoReg are three Msg and Title pairs in a row.
     * startsWith("dlgNo") matches the four keys of the last two pairs, and startsWith("dlgN") also
     * takes in dlgName, so prefixes shorter than the full stem gather more than one pair.
     */
    public static final String dlgNameMsg = "dlgNameMsg";
    public static final String dlgNameTitle = "dlgNameTitle";
    public static final String dlgNoMissingMediaMsg = "dlgNoMissingMediaMsg";
    public static final String dlgNoMissingMediaTitle = "dlgNoMissingMediaTitle";
    public static final String dlgNoRegMsg = "dlgNoRegMsg";
    public static final String dlgNoRegTitle = "dlgNoRegTitle";

    /**
     * dlgOptions holds seventy keys through dlgOptionsTitle. Four end in Tip rather than ToolTip
     * (Brush, Dropper, Oval, Rectangle), and an endsWith("ToolTip") test does not match them
     * because Tip alone lacks Tool.
     */
    public static final String dlgOptionsBrushTip = "dlgOptionsBrushTip";
    /**
     * The keys starting dlgOptionsButton are three check boxes (AutoEdit, Blank, Borders), each
     * with a tool tip, and seven tool tips with no control key of their own (Flood, Freehand,
     * Lasso, Oval, Polygon, Rectangular, RRectangular).
     */
    public static final String dlgOptionsButtonAutoEditCheckBox = "dlgOptionsButtonAutoEditCheckBox";
    public static final String dlgOptionsButtonAutoEditToolTip = "dlgOptionsButtonAutoEditToolTip";
    public static final String dlgOptionsButtonBlankCheckBox = "dlgOptionsButtonBlankCheckBox";
    public static final String dlgOptionsButtonBlankToolTip = "dlgOptionsButtonBlankToolTip";
    public static final String dlgOptionsButtonBordersCheckBox = "dlgOptionsButtonBordersCheckBox";
    public static final String dlgOptionsButtonBordersToolTip = "dlgOptionsButtonBordersToolTip";
    public static final String dlgOptionsButtonFloodToolTip = "dlgOptionsButtonFloodToolTip";
    public static final String dlgOptionsButtonFreehandToolTip = "dlgOptionsButtonFreehandToolTip";
    public static final String dlgOptionsButtonLassoToolTip = "dlgOptionsButtonLassoToolTip";
    public static final String dlgOptionsButtonOvalToolTip = "dlgOptionsButtonOvalToolTip";
    public static final String dlgOptionsButtonPolygonToolTip = "dlgOptionsButtonPolygonToolTip";
    public static final String dlgOptionsButtonRectangularToolTip = "dlgOptionsButtonRectangularToolTip";
    /**
     * dlgOptionsButtonRRectangularToolTip differs from dlgOptionsButtonRectangularToolTip by one
     * extra R; neither string is a prefix of the other, so each needs its own exact match.
     */
    public static final String dlgOptionsButtonRRectangularToolTip = "dlgOptionsButtonRRectangularToolTip";
    public static final String dlgOptionsCancelToolTip = "dlgOptionsCancelToolTip";
    /**
     * DropperFill and DropperLine are radio buttons, each with a tool tip, and with
     * dlgOptionsDropperTip the Dropper stem has five keys. The tab key dlgOptionsTabDropper does
     * not start with dlgOptionsDropper, so a prefix test on the stem leaves it out.
     */
    public static final String dlgOptionsDropperFillRadioButton = "dlgOptionsDropperFillRadioButton";
    public static final String dlgOptionsDropperFillToolTip = "dlgOptionsDropperFillToolTip";
    public static final String dlgOptionsDropperLineRadioButton = "dlgOptionsDropperLineRadioButton";
    public static final String dlgOptionsDropperLineToolTip = "dlgOptionsDropperLineToolTip";
    public static final String dlgOptionsDropperTip = "dlgOptionsDropperTip";
    /**
     * Three keys start with dlgOptionsEraserColor (Button, ToolTip and Title) and two with
     * dlgOptionsEraserErase (Button and ToolTip); the Title is declared after the Erase pair,
     * which has no effect on any value.
     */
    public static final String dlgOptionsEraserColorButton = "dlgOptionsEraserColorButton";
    public static final String dlgOptionsEraserColorToolTip = "dlgOptionsEraserColorToolTip";
    public static final String dlgOptionsEraserEraseButton = "dlgOptionsEraserEraseButton";
    public static final String dlgOptionsEraserEraseToolTip = "dlgOptionsEraserEraseToolTip";
    public static final String dlgOptionsEraserColorTitle = "dlgOptionsEraserColorTitle";
    /**
     * Bold and Italic are CheckBox keys here but Label keys under dlgFontStyle, so
     * dlgOptionsFontBoldCheckBox and dlgFontStyleBoldLabel are unrelated strings; Antialiased is
     * the third check box, and all three have tool tips.
     */
    public static final String dlgOptionsFontAntialiasedCheckBox = "dlgOptionsFontAntialiasedCheckBox";
    public static final String dlgOptionsFontAntialiasedToolTip = "dlgOptionsFontAntialiasedToolTip";
    public static final String dlgOptionsFontBoldCheckBox = "dlgOptionsFontBoldCheckBox";
    public static final String dlgOptionsFontBoldToolTip = "dlgOptionsFontBoldToolTip";
    public static final String dlgOptionsFontCharacteristicsLabel = "dlgOptionsFontCharacteristicsLabel";
    public static final String dlgOptionsFontItalicCheckBox = "dlgOptionsFontItalicCheckBox";
    public static final String dlgOptionsFontItalicToolTip = "dlgOptionsFontItalicToolTip";
    public static final String dlgOptionsFontLabel = "dlgOptionsFontLabel";
    public static final String dlgOptionsFontSizeLabel = "dlgOptionsFontSizeLabel";
    /**
     * The nine size keys run 9, 10, 12, 14, 18, 24, 36, 48 and 72, the same sizes as the
     * menuFontSize keys. "dlgOptionsFontSize" is eighteen characters long, so substring(18) of
     * dlgOptionsFontSize72 returns "72"; a key built for a size not in the list, such as 11 or 16,
     * is not declared.
     */
    public static final String dlgOptionsFontSize9 = "dlgOptionsFontSize9";
    public static final String dlgOptionsFontSize10 = "dlgOptionsFontSize10";
    public static final String dlgOptionsFontSize12 = "dlgOptionsFontSize12";
    public static final String dlgOptionsFontSize14 = "dlgOptionsFontSize14";
    public static final String dlgOptionsFontSize18 = "dlgOptionsFontSize18";
    public static final String dlgOptionsFontSize24 = "dlgOptionsFontSize24";
    public static final String dlgOptionsFontSize36 = "dlgOptionsFontSize36";
    public static final String dlgOptionsFontSize48 = "dlgOptionsFontSize48";
    public static final String dlgOptionsFontSize72 = "dlgOptionsFontSize72";
    public static final String dlgOptionsFontSizeToolTip = "dlgOptionsFontSizeToolTip";
    public static final String dlgOptionsFontSizeToolTip2 = "dlgOptionsFontSizeToolTip2";
    public static final String dlgOptionsFontStyleLabel = "dlgOptionsFontStyleLabel";
    public static final String dlgOptionsFontToolTip = "dlgOptionsFontToolTip";
    public static final String dlgOptionsOKToolTip = "dlgOptionsOKToolTip";
    /**
     * Oval and Rectangle each have the same seven suffixes: CenterToggle, CenterToolTip,
     * CornerToggle, CornerToolTip, FilledCheckBox, FilledToolTip and Tip. Replacing Oval with
     * Rectangle in any Oval key gives a declared key, and these four Toggle keys are the only keys
     * in the interface that end in Toggle.
     */
    public static final String dlgOptionsOvalCenterToggle = "dlgOptionsOvalCenterToggle";
    public static final String dlgOptionsOvalCenterToolTip = "dlgOptionsOvalCenterToolTip";
    public static final String dlgOptionsOvalCornerToggle = "dlgOptionsOvalCornerToggle";
    public static final String dlgOptionsOvalCornerToolTip = "dlgOptionsOvalCornerToolTip";
    public static final String dlgOptionsOvalFilledCheckBox = "dlgOptionsOvalFilledCheckBox";
    public static final String dlgOptionsOvalFilledToolTip = "dlgOptionsOvalFilledToolTip";
    public static final String dlgOptionsOvalTip = "dlgOptionsOvalTip";
    public static final String dlgOptionsRectangleCenterToggle = "dlgOptionsRectangleCenterToggle";
    public static final String dlgOptionsRectangleCenterToolTip = "dlgOptionsRectangleCenterToolTip";
    public static final String dlgOptionsRectangleCornerToggle = "dlgOptionsRectangleCornerToggle";
    public static final String dlgOptionsRectangleCornerToolTip = "dlgOptionsRectangleCornerToolTip";
    public static final String dlgOptionsRectangleFilledCheckBox = "dlgOptionsRectangleFilledCheckBox";
    public static final String dlgOptionsRectangleFilledToolTip = "dlgOptionsRectangleFilledToolTip";
    public static final String dlgOptionsRectangleTip = "dlgOptionsRectangleTip";
    /**
     * The seven tab keys put Tab straight after the stem, as in dlgOptionsTabOval, while the other
     * keys for a tab word put that word first, as in dlgOptionsOvalTip;
     * startsWith("dlgOptionsOval") finds the seven Oval keys but not dlgOptionsTabOval.
     */
    public static final String dlgOptionsTabBrush = "dlgOptionsTabBrush";
    public static final String dlgOptionsTabButton = "dlgOptionsTabButton";
    public static final String dlgOptionsTabDropper = "dlgOptionsTabDropper";
    public static final String dlgOptionsTabEraser = "dlgOptionsTabEraser";
    public static final String dlgOptionsTabOval = "dlgOptionsTabOval";
    public static final String dlgOptionsTabRectangle = "dlgOptionsTabRectangle";
    public static final String dlgOptionsTabText = "dlgOptionsTabText";
    public static final String dlgOptionsTitle = "dlgOptionsTitle";

    /**
     * dlgPageChooser holds twelve keys: FirstPage, LastPage, NextPage and PreviousPage each as
     * Button plus ToolTip, a Caption label, OK and Cancel tool tips, and a Title. The same page
     * words appear in dlgAction as RadioButton keys, so the two sets differ in suffix as well as
     * prefix.
     */
    public static final String dlgPageChooserCaptionLabel = "dlgPageChooserCaptionLabel";
    public static final String dlgPageChooserCancelToolTip = "dlgPageChooserCancelToolTip";
    public static final String dlgPageChooserFirstPageButton = "dlgPageChooserFirstPageButton";
    public static final String dlgPageChooserFirstPageToolTip = "dlgPageChooserFirstPageToolTip";
    public static final String dlgPageChooserLastPageButton = "dlgPageChooserLastPageButton";
    public static final String dlgPageChooserLastPageToolTip = "dlgPageChooserLastPageToolTip";
    public static final String dlgPageChooserNextPageButton = "dlgPageChooserNextPageButton";
    public static final String dlgPageChooserNextPageToolTip = "dlgPageChooserNextPageToolTip";
    public static final String dlgPageChooserPreviousPageButton = "dlgPageChooserPreviousPageButton";
    public static final String dlgPageChooserPreviousPageToolTip = "dlgPageChooserPreviousPageToolTip";
    public static final String dlgPageChooserOKToolTip = "dlgPageChooserOKToolTip";
    public static final String dlgPageChooserTitle = "dlgPageChooserTitle";

    /**
     * dlgPageOptions holds eleven keys across the blank line. Actions, Browse and BrowseFTP are
     * Button plus ToolTip pairs; BackgroundColor and Name are labels with no tool tips, unlike
     * dlgButtonOptionsNameLabel, which has dlgButtonOptionsNameToolTip.
     */
    public static final String dlgPageOptionsActionsButton = "dlgPageOptionsActionsButton";
    public static final String dlgPageOptionsActionsToolTip = "dlgPageOptionsActionsToolTip";
    public static final String dlgPageOptionsBackgroundColorLabel = "dlgPageOptionsBackgroundColorLabel";
    public static final String dlgPageOptionsBrowseButton = "dlgPageOptionsBrowseButton";
    public static final String dlgPageOptionsBrowseToolTip = "dlgPageOptionsBrowseToolTip";
    public static final String dlgPageOptionsBrowseFTPButton = "dlgPageOptionsBrowseFTPButton";
    public static final String dlgPageOptionsBrowseFTPToolTip = "dlgPageOptionsBrowseFTPToolTip";

    public static final String dlgPageOptionsCancelToolTip = "dlgPageOptionsCancelToolTip";
    public static final String dlgPageOptionsNameLabel = "dlgPageOptionsNameLabel";
    public static final String dlgPageOptionsOKToolTip = "dlgPageOptionsOKToolTip";
    public static final String dlgPageOptionsTitle = "dlgPageOptionsTitle";
    public static final String dlgPathHelpMsg = "dlgPathHelpMsg";
    public static final String dlgPathHelpOKToolTIp = "dlgPathHelpOKToolTIp";
    public static final String dlgPathHelpTitle = "dlgPathHelpTitle";
    /**
     * dlgPicturePicker holds eight keys: OK and Cancel tool tips, a Pick button and tool tip, a
     * Preview label, a Resize check box and tool tip, and a Title. Its Resize pair and that of
     * dlgButtonImage use the same words under different prefixes and are distinct strings.
     */
    public static final String dlgPicturePickerCancelToolTip = "dlgPicturePickerCancelToolTip";
    public static final String dlgPicturePickerOKToolTip = "dlgPicturePickerOKToolTip";
    public static final String dlgPicturePickerPickButton = "dlgPicturePickerPickButton";
    public static final String dlgPicturePickerPickToolTip = "dlgPicturePickerPickToolTip";
    public static final String dlgPicturePickerPreviewLabel = "dlgPicturePickerPreviewLabel";
    public static final String dlgPicturePickerResizeCheckBox = "dlgPicturePickerResizeCheckBox";
    public static final String dlgPicturePickerResizeToolTip = "dlgPicturePickerResizeToolTip";
    public static final String dlgPicturePickerTitle = "dlgPicturePickerTitle";

    /**
     * dlgPrefs3 holds forty-four keys across a blank line. Tool tip suffixes vary: All, Left,
     * Local and Right end in RadioButtonToolTip; Random, SaveAll, SaveCurrent and Selected end in
     * plain ToolTip; StoryBoard, Verify and Welcome end in CheckBoxToolTip. So
     * dlgPrefs3AllRadioButton plus ToolTip is declared, but dlgPrefs3RandomRadioButton plus
     * ToolTip gives undeclared text.
     */
    public static final String dlgPrefs3AllRadioButton = "dlgPrefs3AllRadioButton";
    public static final String dlgPrefs3AllRadioButtonToolTip = "dlgPrefs3AllRadioButtonToolTip";
    public static final String dlgPrefs3DeleteButton = "dlgPrefs3DeleteButton";
    public static final String dlgPrefs3DeleteToolTip = "dlgPrefs3DeleteToolTip";
    /**
     * dlgPrefs3GeneralTab and dlgPrefs3TabGeneral hold the same two words in opposite order and
     * are separate strings; dlgPrefs3SampleTab likewise stands apart from dlgPrefs3TabSampleText,
     * so swapping the word order names a different key.
     */
    public static final String dlgPrefs3GeneralTab = "dlgPrefs3GeneralTab";
    public static final String dlgPrefs3LanguageLabel = "dlgPrefs3LanguageLabel";
    public static final String dlgPrefs3LanguageToolTip = "dlgPrefs3LanguageToolTip";
    /**
     * Delete, New, Next and Previous are Button keys, each with a plain ToolTip; OK has only a
     * tool tip, and this set has no Cancel tool tip at all.
     */
    public static final String dlgPrefs3NextButton = "dlgPrefs3NextButton";
    public static final String dlgPrefs3NextToolTip = "dlgPrefs3NextToolTip";
    public static final String dlgPrefs3NewButton = "dlgPrefs3NewButton";
    public static final String dlgPrefs3NewToolTip = "dlgPrefs3NewToolTip";
    public static final String dlgPrefs3OKToolTip = "dlgPrefs3OKToolTip";
    public static final String dlgPrefs3PaletteLabel = "dlgPrefs3PaletteLabel";
    public static final String dlgPrefs3LeftRadioButton = "dlgPrefs3LeftRadioButton";
    public static final String dlgPrefs3LeftRadioButtonToolTip = "dlgPrefs3LeftRadioButtonToolTip";
    public static final String dlgPrefs3LocalRadioButton = "dlgPrefs3LocalRadioButton";
    public static final String dlgPrefs3LocalRadioButtonToolTip = "dlgPrefs3LocalRadioButtonToolTip";
    public static final String dlgPrefs3RightRadioButton = "dlgPrefs3RightRadioButton";
    public static final String dlgPrefs3RightRadioButtonToolTip = "dlgPrefs3RightRadioButtonToolTip";

    public static final String dlgPrefs3PreviousButton = "dlgPrefs3PreviousButton";
    public static final String dlgPrefs3PreviousToolTip = "dlgPrefs3PreviousToolTip";
    public static final String dlgPrefs3RandomRadioButton = "dlgPrefs3RandomRadioButton";
    public static final String dlgPrefs3RandomToolTip = "dlgPrefs3RandomToolTip";
    public static final String dlgPrefs3SampleLabel = "dlgPrefs3SampleLabel";
    public static final String dlgPrefs3SampleTab = "dlgPrefs3SampleTab";
    public static final String dlgPrefs3SaveAllRadioButton = "dlgPrefs3SaveAllRadioButton";
    public static final String dlgPrefs3SaveAllToolTip = "dlgPrefs3SaveAllToolTip";
    public static final String dlgPrefs3SaveCurrentRadioButton = "dlgPrefs3SaveCurrentRadioButton";
    public static final String dlgPrefs3SaveCurrentToolTip = "dlgPrefs3SaveCurrentToolTip";
    public static final String dlgPrefs3SelectedRadioButton = "dlgPrefs3SelectedRadioButton";
    public static final String dlgPrefs3SelectedToolTip = "dlgPrefs3SelectedToolTip";
    public static final String dlgPrefs3SizeLabel = "dlgPrefs3SizeLabel";
    public static final String dlgPrefs3SizeToolTip = "dlgPrefs3SizeToolTip";
    public static final String dlgPrefs3StoryBoardCheckBox = "dlgPrefs3StoryBoardCheckBox";
    public static final String dlgPrefs3StoryBoardCheckBoxToolTip = "dlgPrefs3StoryBoardCheckBoxToolTip";
    public static final String dlgPrefs3TabGeneral = "dlgPrefs3TabGeneral";
    public static final String dlgPrefs3TabSaveOptions = "dlgPrefs3TabSaveOptions";
    public static final String dlgPrefs3TabSampleText = "dlgPrefs3TabSampleText";
    public static final String dlgPrefs3Title = "dlgPrefs3Title";
    public static final String dlgPrefs3VerifyCheckBox = "dlgPrefs3VerifyCheckBox";
    public static final String dlgPrefs3VerifyCheckBoxToolTip = "dlgPrefs3VerifyCheckBoxToolTip";
    public static final String dlgPrefs3VerifyKindsLabel = "dlgPrefs3VerifyKindsLabel";
    public static final String dlgPrefs3WelcomeCheckBox = "dlgPrefs3WelcomeCheckBox";
    public static final String dlgPrefs3WelcomeCheckBoxToolTip = "dlgPrefs3WelcomeCheckBoxToolTip";
    /**
     * dlgProgress holds twenty-five keys. Reading and Writing each have five: the bare word plus
     * Actions, Page and Thumbnails, with Reading adding Title and Writing adding Project.
     * Replacing Reading by Writing in dlgProgressReadingTitle therefore yields an undeclared key.
     */
    public static final String dlgProgressBackupProject = "dlgProgressBackupProject";
    public static final String dlgProgressCaching = "dlgProgressCaching";
    /**
     * Six keys begin with dlgProgressImportHS: the bare stem, Card, ConvertGroup, ConnectActions,
     * ConnectLinks and Title. Each of the others extends the bare stem's text, so
     * startsWith("dlgProgressImportHS") matches all six and cannot single out the bare one.
     */
    public static final String dlgProgressImportHSCard = "dlgProgressImportHSCard";
    public static final String dlgProgressImportHSConvertGroup = "dlgProgressImportHSConvertGroup";
    public static final String dlgProgressImportHSConnectActions = "dlgProgressImportHSConnectActions";
    public static final String dlgProgressImportHSConnectLinks = "dlgProgressImportHSConnectLinks";
    public static final String dlgProgressImportHSTitle = "dlgProgressImportHSTitle";
    public static final String dlgProgressImportHS = "dlgProgressImportHS";
    public static final String dlgProgressPrinting = "dlgProgressPrinting";
    public static final String dlgProgressPrintingTitle = "dlgProgressPrintingTitle";
    public static final String dlgProgressReading = "dlgProgressReading";
    public static final String dlgProgressReadingActions = "dlgProgressReadingActions";
    public static final String dlgProgressReadingPage = "dlgProgressReadingPage";
    public static final String dlgProgressReadingTitle = "dlgProgressReadingTitle";
    public static final String dlgProgressReadingThumbnails = "dlgProgressReadingThumbnails";
    /**
     * Four keys start with dlgProgressSave (SaveImagesTitle, SaveImages, SavePlayer, SaveWebPage),
     * and only Images has a Title; Printing, the other stem here with its own Title, uses
     * dlgProgressPrintingTitle.
     */
    public static final String dlgProgressRendering = "dlgProgressRendering";
    public static final String dlgProgressSaveImagesTitle = "dlgProgressSaveImagesTitle";
    public static final String dlgProgressSaveImages = "dlgProgressSaveImages";
    public static final String dlgProgressSavePlayer = "dlgProgressSavePlayer";
    public static final String dlgProgressSaveWebPage = "dlgProgressSaveWebPage";
    public static final String dlgProgressWriting = "dlgProgressWriting";
    public static final String dlgProgressWritingActions = "dlgProgressWritingActions";
    public static final String dlgProgressWritingPage = "dlgProgressWritingPage";
    public static final String dlgProgressWritingThumbnails = "dlgProgressWritingThumbnails";
    public static final String dlgProgressWritingProject = "dlgProgressWritingProject";
    /**
     * dlgProjectOptions holds twenty-three keys. Color has Label, Title and ToolTip; H and V each
     * have Label and ToolTip; Actions is a Button with a tool tip; Size has a Label and ToolTip
     * plus CustomSizeLabel and eight numbered labels; OK and Cancel tool tips and a Title complete
     * it.
     */
    public static final String dlgProjectOptionsActionsButton = "dlgProjectOptionsActionsButton";
    public static final String dlgProjectOptionsActionsToolTip = "dlgProjectOptionsActionsToolTip";
    public static final String dlgProjectOptionsCancelToolTip = "dlgProjectOptionsCancelToolTip";
    public static final String dlgProjectOptionsColorLabel = "dlgProjectOptionsColorLabel";
    public static final String dlgProjectOptionsColorTitle = "dlgProjectOptionsColorTitle";
    public static final String dlgProjectOptionsColorToolTip = "dlgProjectOptionsColorToolTip";
    public static final String dlgProjectOptionsCustomSizeLabel = "dlgProjectOptionsCustomSizeLabel";
    public static final String dlgProjectOptionsHLabel = "dlgProjectOptionsHLabel";
    public static final String dlgProjectOptionsHToolTip = "dlgProjectOptionsHToolTip";
    public static final String dlgProjectOptionsOKToolTip = "dlgProjectOptionsOKToolTip";
    public static final String dlgProjectOptionsSizeLabel = "dlgProjectOptionsSizeLabel";
    public static final String dlgProjectOptionsSizeToolTip = "dlgProjectOptionsSizeToolTip";
    /**
     * Size0Label to Size7Label are a zero-based run of eight with the digit between Size and
     * Label. "dlgProjectOptionsSize" + n + "Label" is declared for n = 0 to 7; n = 8 gives
     * dlgProjectOptionsSize8Label, which is not. The digitless dlgProjectOptionsSizeLabel is a
     * separate key and not the n = 0 case.
     */
    public static final String dlgProjectOptionsSize0Label = "dlgProjectOptionsSize0Label";
    public static final String dlgProjectOptionsSize1Label = "dlgProjectOptionsSize1Label";
    public static final String dlgProjectOptionsSize2Label = "dlgProjectOptionsSize2Label";
    public static final String dlgProjectOptionsSize3Label = "dlgProjectOptionsSize3Label";
    public static final String dlgProjectOptionsSize4Label = "dlgProjectOptionsSize4Label";
    public static final String dlgProjectOptionsSize5Label = "dlgProjectOptionsSize5Label";
    public static final String dlgProjectOptionsSize6Label = "dlgProjectOptionsSize6Label";
    public static final String dlgProjectOptionsSize7Label = "dlgProjectOptionsSize7Label";
    public static final String dlgProjectOptionsTitle = "dlgProjectOptionsTitle";
    public static final String dlgProjectOptionsVLabel = "dlgProjectOptionsVLabel";
    public static final String dlgProjectOptionsVToolTip = "dlgProjectOptionsVToolTip";
    /**
     * dlgProjectPicker repeats the dlgLinkFixer layout for Browse, BrowseFTP and URL, including
     * the URLabel and URLToolTip spellings, so replacing Label with ToolTip turns
     * dlgProjectPickerURLabel into the undeclared dlgProjectPickerURToolTip. It has a Cancel tool
     * tip where dlgLinkFixer has Ignore keys.
     */
    public static final String dlgProjectPickerBrowseButton = "dlgProjectPickerBrowseButton";
    public static final String dlgProjectPickerBrowseFTPButton = "dlgProjectPickerBrowseFTPButton";
    public static final String dlgProjectPickerBrowseFTPToolTip = "dlgProjectPickerBrowseFTPToolTip";
    public static final String dlgProjectPickerBrowseTitle = "dlgProjectPickerBrowseTitle";
    public static final String dlgProjectPickerBrowseToolTip = "dlgProjectPickerBrowseToolTip";
    public static final String dlgProjectPickerCancelToolTip = "dlgProjectPickerCancelToolTip";
    public static final String dlgProjectPickerOKToolTip = "dlgProjectPickerOKToolTip";
    public static final String dlgProjectPickerTitle = "dlgProjectPickerTitle";
    public static final String dlgProjectPickerURLabel = "dlgProjectPickerURLabel";
    public static final String dlgProjectPickerURLToolTip = "dlgProjectPickerURLToolTip";
    /**
     * dlgProxies holds six keys; UseProxiesCheckBox has no tool tip, and dlgFTPChooserProxyButton
     * and menuFileProxySettings elsewhere are separate strings built on the same word.
     */
    public static final String dlgProxiesCancelToolTip = "dlgProxiesCancelToolTip";
    public static final String dlgProxiesOKToolTip = "dlgProxiesOKToolTip";
    public static final String dlgProxiesProxyLabel = "dlgProxiesProxyLabel";
    public static final String dlgProxiesProxyToolTip = "dlgProxiesProxyToolTip";
    public static final String dlgProxiesTitle = "dlgProxiesTitle";
    public static final String dlgProxiesUseProxiesCheckBox = "dlgProxiesUseProxiesCheckBox";
    /**
     * dlgRotate has six keys: OK and Cancel tool tips, Label1 and Label2 with no unnumbered Label,
     * a single ToolTip with no number, and a Title; "dlgRotateLabel" + n is declared for n = 1 and
     * 2 only.
     */
    public static final String dlgRotateCancelToolTip = "dlgRotateCancelToolTip";
    public static final String dlgRotateOKToolTip = "dlgRotateOKToolTip";
    public static final String dlgRotateLabel1 = "dlgRotateLabel1";
    public static final String dlgRotateLabel2 = "dlgRotateLabel2";
    public static final String dlgRotateToolTip = "dlgRotateToolTip";
    public static final String dlgRotateTitle = "dlgRotateTitle";
    /**
     * dlgSaveOptions holds ten keys: CleanMedia, SaveAsJPG, SaveMedia and SingleFile check boxes
     * with tool tips, and a URL label with a tool tip. Three tool tips end in ToolTIp (SaveAsJPG,
     * SaveMedia, URL) and two in ToolTip (CleanMedia, SingleFile), so the casing of one cannot be
     * inferred from a neighbour.
     */
    public static final String dlgSaveOptionsCleanMediaCheckBox = "dlgSaveOptionsCleanMediaCheckBox";
    public static final String dlgSaveOptionsCleanMediaToolTip = "dlgSaveOptionsCleanMediaToolTip";
    public static final String dlgSaveOptionsSaveAsJPGCheckBox = "dlgSaveOptionsSaveAsJPGCheckBox";
    public static final String dlgSaveOptionsSaveAsJPGToolTIp = "dlgSaveOptionsSaveAsJPGToolTIp";
    public static final String dlgSaveOptionsSaveMediaCheckBox = "dlgSaveOptionsSaveMediaCheckBox";
    public static final String dlgSaveOptionsSaveMediaToolTIp = "dlgSaveOptionsSaveMediaToolTIp";
    public static final String dlgSaveOptionsSingleFileCheckBox = "dlgSaveOptionsSingleFileCheckBox";
    public static final String dlgSaveOptionsSingleFileToolTip = "dlgSaveOptionsSingleFileToolTip";
    public static final String dlgSaveOptionsURLLabel = "dlgSaveOptionsURLLabel";
    public static final String dlgSaveOptionsURLToolTIp = "dlgSaveOptionsURLToolTIp";
    /**
     * dlgSaveTitle has no other key on its stem, but the ten dlgSaveOptions keys also begin with
     * dlgSave, so startsWith("dlgSave") matches eleven keys.
     */
    public static final String dlgSaveTitle = "dlgSaveTitle";
    /**
     * dlgSpell covers thirty-nine keys through dlgSpellWordLabel, and the twenty-four
     * dlgSpellPrefs keys after it also begin with dlgSpell, so a prefix test on dlgSpell returns
     * sixty-three. Add, ChangeAll, Change, CheckItem, CheckProject, IgnoreAll, Ignore and Options
     * are Button keys, each with a same-stem ToolTip.
     */
    public static final String dlgSpellAddButton = "dlgSpellAddButton";
    public static final String dlgSpellAddToolTip = "dlgSpellAddToolTip";
    public static final String dlgSpellCancelToolTip = "dlgSpellCancelToolTip";
    /**
     * startsWith("dlgSpellChange") matches five keys: ChangeLabel, both ChangeAll keys and both
     * Change keys; the IgnoreAll and Ignore pairs overlap the same way, giving four matches for
     * startsWith("dlgSpellIgnore").
     */
    public static final String dlgSpellChangeLabel = "dlgSpellChangeLabel";
    public static final String dlgSpellChangeAllButton = "dlgSpellChangeAllButton";
    public static final String dlgSpellChangeAllToolTip = "dlgSpellChangeAllToolTip";
    public static final String dlgSpellChangeButton = "dlgSpellChangeButton";
    public static final String dlgSpellChangeToolTip = "dlgSpellChangeToolTip";
    public static final String dlgSpellCheckItemButton = "dlgSpellCheckItemButton";
    public static final String dlgSpellCheckItemToolTip = "dlgSpellCheckItemToolTip";
    public static final String dlgSpellCheckProjectButton = "dlgSpellCheckProjectButton";
    public static final String dlgSpellCheckProjectToolTip = "dlgSpellCheckProjectToolTip";
    public static final String dlgSpellContextLabel = "dlgSpellContextLabel";
    public static final String dlgSpellNoErrorMsg = "dlgSpellNoErrorMsg";
    public static final String dlgSpellNoErrorTitle = "dlgSpellNoErrorTitle";
    /**
     * Error0 to Error4 are a zero-based run of five, while Msg1 to Msg7 below are one-based; the
     * same n does not pick matching positions in both runs, and n = 0 is declared for Error but
     * not for Msg. startsWith("dlgSpellError") matches six keys, since ErrorTitle shares the
     * prefix.
     */
    public static final String dlgSpellError0 = "dlgSpellError0";
    public static final String dlgSpellError1 = "dlgSpellError1";
    public static final String dlgSpellError2 = "dlgSpellError2";
    public static final String dlgSpellError3 = "dlgSpellError3";
    public static final String dlgSpellError4 = "dlgSpellError4";
    public static final String dlgSpellErrorTitle = "dlgSpellErrorTitle";
    public static final String dlgSpellIgnoreAllButton = "dlgSpellIgnoreAllButton";
    public static final String dlgSpellIgnoreAllToolTip = "dlgSpellIgnoreAllToolTip";
    public static final String dlgSpellIgnoreButton = "dlgSpellIgnoreButton";
    public static final String dlgSpellIgnoreToolTip = "dlgSpellIgnoreToolTip";
    /**
     * Msg1 to Msg7 form a one-based run of seven; "dlgSpellMsg" + n is declared for n from 1 to 7,
     * and n = 0 or 8 names nothing.
     */
    public static final String dlgSpellMsg1 = "dlgSpellMsg1";
    public static final String dlgSpellMsg2 = "dlgSpellMsg2";
    public static final String dlgSpellMsg3 = "dlgSpellMsg3";
    public static final String dlgSpellMsg4 = "dlgSpellMsg4";
    public static final String dlgSpellMsg5 = "dlgSpellMsg5";
    public static final String dlgSpellMsg6 = "dlgSpellMsg6";
    public static final String dlgSpellMsg7 = "dlgSpellMsg7";
    public static final String dlgSpellOptionsButton = "dlgSpellOptionsButton";
    public static final String dlgSpellOptionsToolTip = "dlgSpellOptionsToolTip";
    public static final String dlgSpellPageLabel = "dlgSpellPageLabel";
    public static final String dlgSpellPageObjectLabel = "dlgSpellPageObjectLabel";
    public static final String dlgSpellSuggestionsLabel = "dlgSpellSuggestionsLabel";
    public static final String dlgSpellTitle = "dlgSpellTitle";
    public static final String dlgSpellWordLabel = "dlgSpellWordLabel";

    /**
     * dlgSpellPrefs holds twenty-four keys: ten controls (eight check boxes and the One and Two
     * radio buttons), each followed by a same-stem ToolTip, plus CheckWhatTitle, CheckWhat2Title,
     * SpaceTitle and Title.
     */
    public static final String dlgSpellPrefsCapitalsCheckBox = "dlgSpellPrefsCapitalsCheckBox";
    public static final String dlgSpellPrefsCapitalsToolTip = "dlgSpellPrefsCapitalsToolTip";
    /**
     * Capitals and Capitalization share the prefix dlgSpellPrefsCapital, so startsWith on that
     * prefix matches all four keys of the two controls.
     */
    public static final String dlgSpellPrefsCapitalizationCheckBox = "dlgSpellPrefsCapitalizationCheckBox";
    public static final String dlgSpellPrefsCapitalizationToolTip = "dlgSpellPrefsCapitalizationToolTip";
    public static final String dlgSpellPrefsCheckWhatTitle = "dlgSpellPrefsCheckWhatTitle";
    /**
     * The digit in dlgSpellPrefsCheckWhat2Title sits before Title, unlike the Title2 form of
     * dlgTextOptionsTitle2; appending 2 to dlgSpellPrefsCheckWhatTitle gives
     * dlgSpellPrefsCheckWhatTitle2, which is not declared.
     */
    public static final String dlgSpellPrefsCheckWhat2Title = "dlgSpellPrefsCheckWhat2Title";
    public static final String dlgSpellPrefsNamesCheckBox = "dlgSpellPrefsNamesCheckBox";
    public static final String dlgSpellPrefsNamesToolTip = "dlgSpellPrefsNamesToolTip";
    public static final String dlgSpellPrefsNumbersCheckBox = "dlgSpellPrefsNumbersCheckBox";
    public static final String dlgSpellPrefsNumbersToolTip = "dlgSpellPrefsNumbersToolTip";
    public static final String dlgSpellPrefsOneRadioButton = "dlgSpellPrefsOneRadioButton";
    public static final String dlgSpellPrefsOneToolTip = "dlgSpellPrefsOneToolTip";
    public static final String dlgSpellPrefsTextItemCheckBox = "dlgSpellPrefsTextItemCheckBox";
    public static final String dlgSpellPrefsTextItemToolTip = "dlgSpellPrefsTextItemToolTip";
    public static final String dlgSpellPrefsTwoRadioButton = "dlgSpellPrefsTwoRadioButton";
    public static final String dlgSpellPrefsTwoToolTip = "dlgSpellPrefsTwoToolTip";
    public static final String dlgSpellPrefsPaintedTextCheckBox = "dlgSpellPrefsPaintedTextCheckBox";
    public static final String dlgSpellPrefsPaintedTextToolTip = "dlgSpellPrefsPaintedTextToolTip";
    public static final String dlgSpellPrefsPunctuationCheckBox = "dlgSpellPrefsPunctuationCheckBox";
    public static final String dlgSpellPrefsPunctuationToolTip = "dlgSpellPrefsPunctuationToolTip";
    public static final String dlgSpellPrefsRepeatedCheckBox = "dlgSpellPrefsRepeatedCheckBox";
    public static final String dlgSpellPrefsRepeatedToolTip = "dlgSpellPrefsRepeatedToolTip";
    public static final String dlgSpellPrefsSpaceTitle = "dlgSpellPrefsSpaceTitle";
    public static final String dlgSpellPrefsTitle = "dlgSpellPrefsTitle";
    public static final String dlgStdOutTitle = "dlgStdOutTitle";
    /**
     * dlgStoryboard holds five keys, Close and Goto buttons with tool tips and a Title. Its
     * lower-case board differs from the StoryBoard in dlgPrefs3StoryBoardCheckBox, and since
     * comparison is case-sensitive, those spellings are different text.
     */
    public static final String dlgStoryboardCloseButton = "dlgStoryboardCloseButton";
    public static final String dlgStoryboardCloseToolTip = "dlgStoryboardCloseToolTip";
    public static final String dlgStoryboardGotoButton = "dlgStoryboardGotoButton";
    public static final String dlgStoryboardGotoToolTip = "dlgStoryboardGotoToolTip";
    public static final String dlgStoryboardTitle = "dlgStoryboardTitle";
    /**
     * dlgTextOptions holds twenty-nine keys. The five check-box tool tips (Antialias, Frame,
     * Hidden, Transparent, VScroll) end in ToolTip, while the eight others (Actions, Cancel, Name,
     * OK, Read, ReadWrite, Style, WriteApp) end in ToolTIp; a key built for this set has to follow
     * that split exactly.
     */
    public static final String dlgTextOptionsActionsButton = "dlgTextOptionsActionsButton";
    public static final String dlgTextOptionsActionsToolTIp = "dlgTextOptionsActionsToolTIp";
    public static final String dlgTextOptionsAntialiasCheckBox = "dlgTextOptionsAntialiasCheckBox";
    public static final String dlgTextOptionsAntialiasToolTip = "dlgTextOptionsAntialiasToolTip";
    public static final String dlgTextOptionsCancelToolTIp = "dlgTextOptionsCancelToolTIp";
    public static final String dlgTextOptionsFrameCheckBox = "dlgTextOptionsFrameCheckBox";
    public static final String dlgTextOptionsFrameToolTip = "dlgTextOptionsFrameToolTip";
    public static final String dlgTextOptionsHiddenCheckBox = "dlgTextOptionsHiddenCheckBox";
    public static final String dlgTextOptionsHiddenToolTip = "dlgTextOptionsHiddenToolTip";
    public static final String dlgTextOptionsNameLabel = "dlgTextOptionsNameLabel";
    public static final String dlgTextOptionsNameToolTIp = "dlgTextOptionsNameToolTIp";
    public static final String dlgTextOptionsOKToolTIp = "dlgTextOptionsOKToolTIp";
    public static final String dlgTextOptionsOptionsLabel = "dlgTextOptionsOptionsLabel";
    public static final String dlgTextOptionsPreviewTitle = "dlgTextOptionsPreviewTitle";
    /**
     * ReadButton, ReadWriteLabel and ReadWriteButton all start with dlgTextOptionsRead, so
     * startsWith on that prefix matches five keys, counting the two ToolTIp keys of the Read and
     * ReadWrite buttons.
     */
    public static final String dlgTextOptionsReadButton = "dlgTextOptionsReadButton";
    public static final String dlgTextOptionsReadToolTIp = "dlgTextOptionsReadToolTIp";
    public static final String dlgTextOptionsReadWriteLabel = "dlgTextOptionsReadWriteLabel";
    public static final String dlgTextOptionsReadWriteButton = "dlgTextOptionsReadWriteButton";
    public static final String dlgTextOptionsReadWriteToolTIp = "dlgTextOptionsReadWriteToolTIp";
    public static final String dlgTextOptionsStyleButton = "dlgTextOptionsStyleButton";
    public static final String dlgTextOptionsStyleToolTIp = "dlgTextOptionsStyleToolTIp";
    public static final String dlgTextOptionsWriteAppButton = "dlgTextOptionsWriteAppButton";
    public static final String dlgTextOptionsWriteAppToolTIp = "dlgTextOptionsWriteAppToolTIp";
    /**
     * Title and Title2 follow the unnumbered-first pattern of dlgButtonImage, and PreviewTitle is
     * a third Title key here with no other Preview key on this stem.
     */
    public static final String dlgTextOptionsTitle = "dlgTextOptionsTitle";
    public static final String dlgTextOptionsTitle2 = "dlgTextOptionsTitle2";
    public static final String dlgTextOptionsTransparentCheckBox = "dlgTextOptionsTransparentCheckBox";
    public static final String dlgTextOptionsTransparentToolTip = "dlgTextOptionsTransparentToolTip";
    public static final String dlgTextOptionsVScrollCheckBox = "dlgTextOptionsVScrollCheckBox";
    public static final String dlgTextOptionsVScrollToolTip = "dlgTextOptionsVScrollToolTip";
    /**
     * dlgTextStyle holds eight keys: OK and Cancel tool tips, Font, TextBackground and TextColor
     * labels with no tool tips, a Preview label and tool tip, and a Title. dlgButtonStyle has a
     * TextColor tool tip; this set does not.
     */
    public static final String dlgTextStyleCancelToolTip = "dlgTextStyleCancelToolTip";
    public static final String dlgTextStyleFontLabel = "dlgTextStyleFontLabel";
    public static final String dlgTextStyleOKToolTip = "dlgTextStyleOKToolTip";
    public static final String dlgTextStylePreviewLabel = "dlgTextStylePreviewLabel";
    public static final String dlgTextStylePreviewToolTip = "dlgTextStylePreviewToolTip";
    public static final String dlgTextStyleTextBackgroundLabel = "dlgTextStyleTextBackgroundLabel";
    public static final String dlgTextStyleTextColorLabel = "dlgTextStyleTextColorLabel";
    public static final String dlgTextStyleTitle = "dlgTextStyleTitle";
    /**
     * dlgTrialDayMsg and dlgTrialDaysMsg differ by one s after Day; neither is a prefix of the
     * other, so each has to be matched whole.
     */
    public static final String dlgTrialDayMsg = "dlgTrialDayMsg";
    public static final String dlgTrialDaysMsg = "dlgTrialDaysMsg";
    public static final String dlgTrialTitle = "dlgTrialTitle";
    /**
     * dlgURLPickerURLLabel spells URL followed by Label in full, so replacing Label with ToolTip
     * gives the declared dlgURLPickerURLToolTip, unlike the URLabel keys of dlgLinkFixer and
     * dlgProjectPicker.
     */
    public static final String dlgURLPickerCancelToolTip = "dlgURLPickerCancelToolTip";
    public static final String dlgURLPickerOKToolTip = "dlgURLPickerOKToolTip";
    public static final String dlgURLPickerURLLabel = "dlgURLPickerURLLabel";
    public static final String dlgURLPickerURLToolTip = "dlgURLPickerURLToolTip";
    public static final String dlgURLPickerTitle = "dlgURLPickerTitle";
    /**
     * dlgVerifyMedia holds fourteen keys: Delete, FixLink and Ignore buttons with tool tips, seven
     * labels with none (Action, Location, Media, Object, Page, Path, Progress) and a Title;
     * dlgPrefs3VerifyCheckBox and menuProjectVerifyMedia are separate strings.
     */
    public static final String dlgVerifyMediaActionLabel = "dlgVerifyMediaActionLabel";
    public static final String dlgVerifyMediaDeleteButton = "dlgVerifyMediaDeleteButton";
    public static final String dlgVerifyMediaDeleteToolTip = "dlgVerifyMediaDeleteToolTip";
    public static final String dlgVerifyMediaFixLinkButton = "dlgVerifyMediaFixLinkButton";
    public static final String dlgVerifyMediaFixLinkToolTip = "dlgVerifyMediaFixLinkToolTip";
    public static final String dlgVerifyMediaIgnoreButton = "dlgVerifyMediaIgnoreButton";
    public static final String dlgVerifyMediaIgnoreToolTip = "dlgVerifyMediaIgnoreToolTip";
    public static final String dlgVerifyMediaLocationLabel = "dlgVerifyMediaLocationLabel";
    public static final String dlgVerifyMediaMediaLabel = "dlgVerifyMediaMediaLabel";
    public static final String dlgVerifyMediaObjectLabel = "dlgVerifyMediaObjectLabel";
    public static final String dlgVerifyMediaPageLabel = "dlgVerifyMediaPageLabel";
    public static final String dlgVerifyMediaPathLabel = "dlgVerifyMediaPathLabel";
    public static final String dlgVerifyMediaProgressLabel = "dlgVerifyMediaProgressLabel";
    public static final String dlgVerifyMediaTitle = "dlgVerifyMediaTitle";
    /**
     * dlgWelcome holds twelve keys. The check box key ends in Checkbox with a lower-case b and one
     * label key ends in lower-case label, and those spellings are the literal text, so equals
     * against CheckBox or Label forms returns false. OpenFTP and Open tool tips end in ToolTIp,
     * New and Startup in ToolTip.
     */
    public static final String dlgWelcomeNewButton = "dlgWelcomeNewButton";
    public static final String dlgWelcomeNewLabel = "dlgWelcomeNewLabel";
    public static final String dlgWelcomeNewToolTip = "dlgWelcomeNewToolTip";
    public static final String dlgWelcomeOpenLabel = "dlgWelcomeOpenLabel";
    public static final String dlgWelcomeOpenButton = "dlgWelcomeOpenButton";
    public static final String dlgWelcomeOpenFTPButton = "dlgWelcomeOpenFTPButton";
    public static final String dlgWelcomeOpenFTPToolTIp = "dlgWelcomeOpenFTPToolTIp";
    public static final String dlgWelcomeOpenToolTIp = "dlgWelcomeOpenToolTIp";
    public static final String dlgWelcomePixleslabel = "dlgWelcomePixleslabel";
    public static final String dlgWelcomeStartupCheckbox = "dlgWelcomeStartupCheckbox";
    public static final String dlgWelcomeStartupToolTip = "dlgWelcomeStartupToolTip";
    public static final String dlgWelcomeTitle = "dlgWelcomeTitle";
    /**
     * Opens the err block, which runs to errTitle. Its early keys join err directly to a word,
     * sometimes lower case (errfileNotFound, erroom), once doubling the prefix
     * (errerrCantGrabPixels), while errUnknown, errButtonName and errGraphicName put a capital
     * right after err; the text after err cannot be assumed to start with either case.
     */
    public static final String errerrCantGrabPixels = "errerrCantGrabPixels";
    public static final String erroom = "erroom";
    public static final String errfileNotFound = "errfileNotFound";
    public static final String errinternalError = "errinternalError";
    public static final String errcantWriteTo = "errcantWriteTo";
    public static final String errcantReadFrom = "errcantReadFrom";
    /**
     * The letters QT are upper case in errnoQT and lower case straight after err in
     * errqtCantloadMovie and errqtOOM; these are unrelated strings, and only a case-insensitive
     * search on those letters finds all three.
     */
    public static final String errnoQT = "errnoQT";
    public static final String errcantPlaySound = "errcantPlaySound";
    public static final String errcantLaunch = "errcantLaunch";
    public static final String errbadVersion = "errbadVersion";
    public static final String errnothingToScroll = "errnothingToScroll";
    public static final String errinterrupted = "errinterrupted";
    public static final String errcantPlayMovie = "errcantPlayMovie";
    public static final String errbadSize = "errbadSize";
    public static final String errbadMode = "errbadMode";
    public static final String errnoSite = "errnoSite";
    public static final String errcantConnect = "errcantConnect";
    public static final String errnothingSelected = "errnothingSelected";
    public static final String errcantCreate = "errcantCreate";
    public static final String errcantCopy = "errcantCopy";
    public static final String errcantRotateAndScroll = "errcantRotateAndScroll";
    public static final String errbadProjectClass = "errbadProjectClass";
    public static final String errbadScrap = "errbadScrap";
    public static final String errcantCopyScrap = "errcantCopyScrap";
    public static final String errneedHost = "errneedHost";
    public static final String errnotBMP = "errnotBMP";
    public static final String errnotDeleted = "errnotDeleted";
    public static final String errnotGraphics = "errnotGraphics";
    public static final String errcantConvert = "errcantConvert";
    public static final String errnotGIF = "errnotGIF";
    public static final String errlom = "errlom";
    public static final String errselectObject = "errselectObject";
    public static final String errsecurity = "errsecurity";
    public static final String errbadSound = "errbadSound";
    public static final String errnoSound = "errnoSound";
    public static final String errbadDevice = "errbadDevice";
    public static final String errqtCantloadMovie = "errqtCantloadMovie";
    public static final String errnoSoundSource = "errnoSoundSource";
    public static final String errqtOOM = "errqtOOM";
    public static final String errprintError = "errprintError";
    public static final String errcompileError = "errcompileError";
    public static final String errscriptError = "errscriptError";
    public static final String errdictionaryNotFound = "errdictionaryNotFound";
    public static final String errcantReadDictionary = "errcantReadDictionary";
    public static final String errnullImageScrap = "errnullImageScrap";
    public static final String errnotHyperStudio = "errnotHyperStudio";
    public static final String errmissingMedia = "errmissingMedia";
    public static final String errmissingMediaFile = "errmissingMediaFile";
    public static final String errpageObjectTooSmall = "errpageObjectTooSmall";
    public static final String errnoFonts = "errnoFonts";
    public static final String errmissingAnimationObject = "errmissingAnimationObject";
    public static final String errmissingHideShowObject = "errmissingHideShowObject";
    public static final String errmissingScrollObject = "errmissingScrollObject";
    public static final String errmediaMoved = "errmediaMoved";
    public static final String errnoSandbox = "errnoSandbox";
    public static final String errcantOpenWhileEditing = "errcantOpenWhileEditing";
    public static final String errcantCreateCache = "errcantCreateCache";
    public static final String errcantCRCError = "errcantCRCError";
    public static final String errunsupportedMode = "errunsupportedMode";
    public static final String errinvalidFileType = "errinvalidFileType";
    public static final String errUnknown = "errUnknown";
    public static final String errButtonName = "errButtonName";
    public static final String errGraphicName = "errGraphicName";
    /**
     * The seven errInfo keys include QTJava and QTJavaNotInstalled, and
     * startsWith("errInfoQTJava") matches both. FreeMemory and TotalMemory end in Memory while
     * MemoryUsed begins with it, so no single prefix after errInfo gathers the three memory keys.
     */
    public static final String errInfoFreeMemory = "errInfoFreeMemory";
    public static final String errInfoJava = "errInfoJava";
    public static final String errInfoMemoryUsed = "errInfoMemoryUsed";
    public static final String errInfoOS = "errInfoOS";
    public static final String errInfoQTJava = "errInfoQTJava";
    public static final String errInfoQTJavaNotInstalled = "errInfoQTJavaNotInstalled";
    public static final String errInfoTotalMemory = "errInfoTotalMemory";
    /**
     * errE1 to errE18 are a one-based run of eighteen with no errE0; "errE" + n is declared for n
     * from 1 to 18 and names nothing at 19. Because the number is text, startsWith("errE1")
     * matches ten keys (errE1 and errE10 to errE18), and startsWith("errE") matches these eighteen
     * only, since no other key has a capital E straight after err.
     */
    public static final String errE1 = "errE1";
    public static final String errE2 = "errE2";
    public static final String errE3 = "errE3";
    public static final String errE4 = "errE4";
    public static final String errE5 = "errE5";
    public static final String errE6 = "errE6";
    public static final String errE7 = "errE7";
    public static final String errE8 = "errE8";
    public static final String errE9 = "errE9";
    public static final String errE10 = "errE10";
    public static final String errE11 = "errE11";
    public static final String errE12 = "errE12";
    public static final String errE13 = "errE13";
    public static final String errE14 = "errE14";
    public static final String errE15 = "errE15";
    public static final String errE16 = "errE16";
    public static final String errE17 = "errE17";
    public static final String errE18 = "errE18";
    /**
     * errTitle is the one Title key in the err block and a distinct string from every dlg title
     * and from mscWebPageTitle.
     */
    public static final String errTitle = "errTitle";
    /**
     * The four main keys hold only their own names as text, like every constant here; this
     * interface stores no actual application name or version.
     */
    public static final String mainAppName = "mainAppName";
    public static final String mainAppVersion = "mainAppVersion";
    public static final String mainPage = "mainPage";
    public static final String mainProject = "mainProject";
    /**
     * The msc block holds twenty-four keys of mixed kinds. Five end in FileFilterDescriptor (HS,
     * Image, Movie, Project, Sound), three begin with mscUntitled and three with mscAudioKind (CD,
     * FMRadio, Telephone).
     */
    public static final String mscAppletInfo = "mscAppletInfo";
    public static final String mscAudioKindCD = "mscAudioKindCD";
    public static final String mscAudioKindFMRadio = "mscAudioKindFMRadio";
    public static final String mscAudioKindTelephone = "mscAudioKindTelephone";
    /**
     * mscCacheingMessage is the only key in the interface ending in the full word Message, so a
     * search for the Msg ending misses it; dlgProgressCaching is a different string.
     */
    public static final String mscCacheingMessage = "mscCacheingMessage";
    public static final String mscDeletingCacheToolTip = "mscDeletingCacheToolTip";
    /**
     * The value is the text mscHelpURL itself and holds no address; the same holds for
     * mscAppletInfo before it.
     */
    public static final String mscHelpURL = "mscHelpURL";
    public static final String mscHSFileFilterDescriptor = "mscHSFileFilterDescriptor";
    public static final String mscImageFileFilterDescriptor = "mscImageFileFilterDescriptor";
    public static final String mscImportHSTitle = "mscImportHSTitle";
    public static final String mscLoadingButton = "mscLoadingButton";
    /**
     * mscMenuTip2 and mscMenuTip3 start their numbering at 2 with no mscMenuTip1; "mscMenuTip" + n
     * is declared only for n = 2 and 3, and startsWith("mscMenuTip") also catches mscMenuTipTitle,
     * for three matches.
     */
    public static final String mscMenuTip2 = "mscMenuTip2";
    public static final String mscMenuTip3 = "mscMenuTip3";
    public static final String mscMenuTipTitle = "mscMenuTipTitle";
    public static final String mscMovieControllerToolTip = "mscMovieControllerToolTip";
    public static final String mscMovieFileFilterDescriptor = "mscMovieFileFilterDescriptor";
    public static final String mscOpeningProjectTitle = "mscOpeningProjectTitle";
    public static final String mscOpeningWebPage = "mscOpeningWebPage";
    public static final String mscProjectFileFilterDescriptor = "mscProjectFileFilterDescriptor";
    public static final String mscSoundFileFilterDescriptor = "mscSoundFileFilterDescriptor";
    /**
     * mscUntitledPageName, mscUntitledProjectName and mscUntitledObjectName share the Name ending
     * and the mscUntitled prefix; menuContextUseUntitled elsewhere is an unrelated string.
     */
    public static final String mscUntitledPageName = "mscUntitledPageName";
    public static final String mscUntitledProjectName = "mscUntitledProjectName";
    public static final String mscUntitledObjectName = "mscUntitledObjectName";
    public static final String mscWebPageTitle = "mscWebPageTitle";
    /**
     * The palette block holds thirty-six keys, all ending in ToolTip except paletteFillColorTitle
     * and paletteLineColorTitle, each declared right after its ToolTip sibling.
     */
    public static final String paletteArrowToolTip = "paletteArrowToolTip";
    public static final String paletteBoxToolTip = "paletteBoxToolTip";
    public static final String paletteBrowseToolTip = "paletteBrowseToolTip";
    public static final String paletteBrushToolTip = "paletteBrushToolTip";
    public static final String paletteButtonToolTip = "paletteButtonToolTip";
    public static final String paletteDropperToolTip = "paletteDropperToolTip";
    public static final String paletteEraseToolTip = "paletteEraseToolTip";
    public static final String paletteFillColorToolTip = "paletteFillColorToolTip";
    public static final String paletteFillColorTitle = "paletteFillColorTitle";
    public static final String paletteFloodToolTip = "paletteFloodToolTip";
    public static final String paletteGraphicToolTip = "paletteGraphicToolTip";
    public static final String paletteJumpToolTip = "paletteJumpToolTip";
    public static final String paletteLassoToolTip = "paletteLassoToolTip";
    public static final String paletteLineColorToolTip = "paletteLineColorToolTip";
    public static final String paletteLineColorTitle = "paletteLineColorTitle";
    /**
     * startsWith("paletteLine") matches nine keys: LineColorToolTip, LineColorTitle, LineToolTip
     * and the six numbered line tool tips.
     */
    public static final String paletteLineToolTip = "paletteLineToolTip";
    /**
     * paletteLine1ToolTip to paletteLine6ToolTip form a one-based run of six with the digit before
     * ToolTip; "paletteLine" + n + "ToolTip" is declared for n = 1 to 6, while n = 0 or 7 gives
     * undeclared text.
     */
    public static final String paletteLine1ToolTip = "paletteLine1ToolTip";
    public static final String paletteLine2ToolTip = "paletteLine2ToolTip";
    public static final String paletteLine3ToolTip = "paletteLine3ToolTip";
    public static final String paletteLine4ToolTip = "paletteLine4ToolTip";
    public static final String paletteLine5ToolTip = "paletteLine5ToolTip";
    public static final String paletteLine6ToolTip = "paletteLine6ToolTip";
    /**
     * Six keys begin with paletteMove: Back, First, Forward, Last, Next and Previous. The menuGo
     * keys use the same six words under their own prefix, plus Jump, so the two sets are distinct
     * strings.
     */
    public static final String paletteMoveBackToolTip = "paletteMoveBackToolTip";
    public static final String paletteMoveFirstToolTip = "paletteMoveFirstToolTip";
    public static final String paletteMoveForwardToolTip = "paletteMoveForwardToolTip";
    public static final String paletteMoveLastToolTip = "paletteMoveLastToolTip";
    public static final String paletteMoveNextToolTip = "paletteMoveNextToolTip";
    public static final String paletteMovePreviousToolTip = "paletteMovePreviousToolTip";
    public static final String paletteOvalToolTip = "paletteOvalToolTip";
    public static final String palettePageToolTip = "palettePageToolTip";
    public static final String palettePencilToolTip = "palettePencilToolTip";
    public static final String palettePolygonToolTip = "palettePolygonToolTip";
    public static final String paletteSelectToolTip = "paletteSelectToolTip";
    public static final String paletteSprayToolTip = "paletteSprayToolTip";
    public static final String paletteTextToolTip = "paletteTextToolTip";
    public static final String paletteTypeToolTip = "paletteTypeToolTip";
    /**
     * quote1 to quote6 are the only quote keys, a one-based run of six; "quote" + n is declared
     * for n = 1 to 6, and n = 0 or 7 names nothing.
     */
    public static final String quote1 = "quote1";
    public static final String quote2 = "quote2";
    public static final String quote3 = "quote3";
    public static final String quote4 = "quote4";
    public static final String quote5 = "quote5";
    public static final String quote6 = "quote6";
    /**
     * Only two redo keys exist, each with an undo key of the same ending: AddPageObject and
     * RemovePageObject. Replacing undo with redo in any of the other sixteen undo keys gives text
     * that is not declared.
     */
    public static final String redoAddPageObject = "redoAddPageObject";
    public static final String redoRemovePageObject = "redoRemovePageObject";
    /**
     * scrHSErr is the only key with the scr prefix and ends in Err rather than starting with err,
     * so startsWith("err") does not find it.
     */
    public static final String scrHSErr = "scrHSErr";
    /**
     * The tran block holds forty-one keys. Eleven end in Title, one for each of eleven stems:
     * Bars, Blend, Blind, Box, Checker, Circle, Dissolve, Random, Split, Stripes and Wipe. The
     * seven tranAll keys come first, with Horizontal, In, Out and Vertical radio buttons and the
     * Rate keys.
     */
    public static final String tranAllHorizontalRadioButton = "tranAllHorizontalRadioButton";
    public static final String tranAllInRadioButton = "tranAllInRadioButton";
    public static final String tranAllOutRadioButton = "tranAllOutRadioButton";
    /**
     * RateLabel and RateLabel2 put the digit after Label, as the size keys below do with SizeLabel
     * and SizeLabel2; there is no RateLabel1, so appending 1 to the base form names nothing.
     */
    public static final String tranAllRateLabel = "tranAllRateLabel";
    public static final String tranAllRateLabel2 = "tranAllRateLabel2";
    public static final String tranAllRateToolTip = "tranAllRateToolTip";
    public static final String tranAllVerticalRadioButton = "tranAllVerticalRadioButton";
    public static final String tranBarsTitle = "tranBarsTitle";
    public static final String tranBlendTitle = "tranBlendTitle";
    /**
     * Blind, Checker and Stripes each have the same three size keys, SizeLabel, SizeLabel2 and
     * SizeToolTip; swapping the stem word in any of them, for instance Blind for Checker in
     * tranBlindSizeLabel2, gives a declared key.
     */
    public static final String tranBlindSizeLabel = "tranBlindSizeLabel";
    public static final String tranBlindSizeLabel2 = "tranBlindSizeLabel2";
    public static final String tranBlindSizeToolTip = "tranBlindSizeToolTip";
    public static final String tranBlindTitle = "tranBlindTitle";
    public static final String tranBoxTitle = "tranBoxTitle";
    public static final String tranCheckerAcrossRadioButton = "tranCheckerAcrossRadioButton";
    public static final String tranCheckerDownRadioButton = "tranCheckerDownRadioButton";
    public static final String tranCheckerSizeLabel = "tranCheckerSizeLabel";
    public static final String tranCheckerSizeLabel2 = "tranCheckerSizeLabel2";
    public static final String tranCheckerSizeToolTip = "tranCheckerSizeToolTip";
    public static final String tranCheckerTitle = "tranCheckerTitle";
    public static final String tranCircleTitle = "tranCircleTitle";
    public static final String tranDissolveTitle = "tranDissolveTitle";
    public static final String tranRandomTitle = "tranRandomTitle";
    /**
     * The four split radio buttons combine Horizontal or Vertical with In or Out, and each of the
     * four combinations has exactly one key.
     */
    public static final String tranSplitHorizontalInRadioButton = "tranSplitHorizontalInRadioButton";
    public static final String tranSplitHorizontalOutRadioButton = "tranSplitHorizontalOutRadioButton";
    public static final String tranSplitVerticalInRadioButton = "tranSplitVerticalInRadioButton";
    public static final String tranSplitVerticalOutRadioButton = "tranSplitVerticalOutRadioButton";
    public static final String tranSplitTitle = "tranSplitTitle";
    /**
     * The stripes radio buttons cover BottomLeft, BottomRight, TopLeft and TopRight, with the size
     * keys and the title declared between the Bottom pair and the Top pair; that placement has no
     * effect on any value.
     */
    public static final String tranStripesBottomLeftRadioButton = "tranStripesBottomLeftRadioButton";
    public static final String tranStripesBottomRightRadioButton = "tranStripesBottomRightRadioButton";
    public static final String tranStripesSizeLabel = "tranStripesSizeLabel";
    public static final String tranStripesSizeLabel2 = "tranStripesSizeLabel2";
    public static final String tranStripesSizeToolTip = "tranStripesSizeToolTip";
    public static final String tranStripesTitle = "tranStripesTitle";
    public static final String tranStripesTopLeftRadioButton = "tranStripesTopLeftRadioButton";
    public static final String tranStripesTopRightRadioButton = "tranStripesTopRightRadioButton";
    /**
     * The four wipe radio buttons give each axis in both orders, so reversing the two direction
     * words of one key, TopBottom to BottomTop or LeftRight to RightLeft, gives the other key on
     * that axis.
     */
    public static final String tranWipeTopBottomRadioButton = "tranWipeTopBottomRadioButton";
    public static final String tranWipeBottomTopRadioButton = "tranWipeBottomTopRadioButton";
    public static final String tranWipeLeftRightRadioButton = "tranWipeLeftRightRadioButton";
    public static final String tranWipeRightLeftRadioButton = "tranWipeRightLeftRadioButton";
    public static final String tranWipeTitle = "tranWipeTitle";
    /**
     * The undo block holds eighteen keys. Five begin with undoPaint, including undoPainting, which
     * extends the same letters; startsWith("undoPage") matches undoPageBackground and undoPageMove
     * but not undoAddPage or undoRemovePage, which put the verb first.
     */
    public static final String undoAddPage = "undoAddPage";
    /**
     * undoAddPage is a prefix of undoAddPageObject, and undoRemovePage of undoRemovePageObject, so
     * a startsWith test on either shorter key matches two keys.
     */
    public static final String undoAddPageObject = "undoAddPageObject";
    public static final String undoButton = "undoButton";
    public static final String undoDragCopy = "undoDragCopy";
    public static final String undoGroup = "undoGroup";
    public static final String undoGraphic = "undoGraphic";
    public static final String undoPageBackground = "undoPageBackground";
    public static final String undoPageMove = "undoPageMove";
    public static final String undoPaintDeleteSelection = "undoPaintDeleteSelection";
    public static final String undoPaintDragSelection = "undoPaintDragSelection";
    public static final String undoPaintResizeSelection = "undoPaintResizeSelection";
    public static final String undoPaintSelection = "undoPaintSelection";
    public static final String undoPainting = "undoPainting";
    public static final String undoProjectChanges = "undoProjectChanges";
    public static final String undoRemovePage = "undoRemovePage";
    public static final String undoRemovePageObject = "undoRemovePageObject";
    public static final String undoReorderingPageObject = "undoReorderingPageObject";
    public static final String undoText = "undoText";

    /**
     * Opens the menu block, which runs to the end. Removing Acc from menuAccFileNew, Open,
     * PrintPage and Save gives declared menuFile keys, but menuAccFileCloseMac and
     * menuAccFileQuitMac become menuFileCloseMac and menuFileQuitMac, which are not declared,
     * since the menuFile keys are plain Close and Quit.
     */
    public static final String menuAccFileCloseMac = "menuAccFileCloseMac";
    public static final String menuAccFileNew = "menuAccFileNew";
    public static final String menuAccFileOpen = "menuAccFileOpen";
    public static final String menuAccFilePrintPage = "menuAccFilePrintPage";
    public static final String menuAccFileQuitMac = "menuAccFileQuitMac";
    public static final String menuAccFileSave = "menuAccFileSave";
  
    /**
     * menuContext holds twenty-two keys, most in opposite pairs: AutoEdit and DontAutoEdit,
     * DrawBorders and DontDrawBorders, DrawEmpty and DrawFilled, DrawFromCenter and
     * DrawFromCorner, HideBorder and ShowBorder, HideScrollBar and ShowScrollBar, OpaqueBackground
     * and TransparentBackground, SelectFillColor and SelectLineColor.
     */
    public static final String menuContextAutoEdit = "menuContextAutoEdit";
    public static final String menuContextBlankTitle = "menuContextBlankTitle";
    public static final String menuContextDontAutoEdit = "menuContextDontAutoEdit";
    public static final String menuContextDontDrawBorders = "menuContextDontDrawBorders";
    public static final String menuContextDrawBorders = "menuContextDrawBorders";
    public static final String menuContextDrawEmpty = "menuContextDrawEmpty";
    public static final String menuContextDrawFilled = "menuContextDrawFilled";
    public static final String menuContextDrawFromCenter = "menuContextDrawFromCenter";
    public static final String menuContextDrawFromCorner = "menuContextDrawFromCorner";
    /**
     * startsWith("menuContextEdit") matches four keys, and menuContextEditActions is not a prefix
     * of EditPageActions or EditProjectActions, because Page and Project come between Edit and
     * Actions.
     */
    public static final String menuContextEdit = "menuContextEdit";
    public static final String menuContextEditActions = "menuContextEditActions";
    public static final String menuContextEditPageActions = "menuContextEditPageActions";
    public static final String menuContextEditProjectActions = "menuContextEditProjectActions";
    public static final String menuContextHideBorder = "menuContextHideBorder";
    public static final String menuContextHideScrollBar = "menuContextHideScrollBar";
    public static final String menuContextOpaqueBackground = "menuContextOpaqueBackground";
    public static final String menuContextSelectFillColor = "menuContextSelectFillColor";
    public static final String menuContextSelectLineColor = "menuContextSelectLineColor";
    public static final String menuContextShowBorder = "menuContextShowBorder";
    public static final String menuContextShowScrollBar = "menuContextShowScrollBar";
    public static final String menuContextTransparentBackground = "menuContextTransparentBackground";
    public static final String menuContextUseUntitled = "menuContextUseUntitled";

    /**
     * menuFile holds twenty-six keys, including menuFileExit and menuFileQuit as separate strings.
     * Seven begin with menuFileExport and four with menuFilePrint.
     */
    public static final String menuFile = "menuFile";
    public static final String menuFileClose = "menuFileClose";
    public static final String menuFileExit = "menuFileExit";
    public static final String menuFileExport = "menuFileExport";
    public static final String menuFileExportAllPages = "menuFileExportAllPages";
    public static final String menuFileExportCurrentPage = "menuFileExportCurrentPage";
    public static final String menuFileExportHTML = "menuFileExportHTML";
    public static final String menuFileExportHTMLFTP = "menuFileExportHTMLFTP";
    /**
     * menuFileExportWebReadyusingFTP writes using with a lower-case u, menuFileOpenUsingFTP writes
     * Using, and ExportHTMLFTP and SaveAsFTP attach FTP directly; each is taken literally, so a
     * key formed with another of these spellings does not match.
     */
    public static final String menuFileExportWebReady = "menuFileExportWebReady";
    public static final String menuFileExportWebReadyusingFTP = "menuFileExportWebReadyusingFTP";
    public static final String menuFileImportHS = "menuFileImportHS";
    public static final String menuFileNew = "menuFileNew";
    public static final String menuFileOpen = "menuFileOpen";
    public static final String menuFileOpenUsingFTP = "menuFileOpenUsingFTP";
    public static final String menuFilePageSetup = "menuFilePageSetup";
    public static final String menuFilePrint = "menuFilePrint";
    public static final String menuFilePrintPage = "menuFilePrintPage";
    public static final String menuFilePrintProject = "menuFilePrintProject";
    public static final String menuFilePrintSelection = "menuFilePrintSelection";
    public static final String menuFileProxySettings = "menuFileProxySettings";
    public static final String menuFileQuit = "menuFileQuit";
    public static final String menuFileRecent = "menuFileRecent";
    public static final String menuFileSave = "menuFileSave";
    public static final String menuFileSaveAs = "menuFileSaveAs";
    public static final String menuFileSaveAsFTP = "menuFileSaveAsFTP";
    public static final String menuFileSaveOptions = "menuFileSaveOptions";

    /**
     * Each of the six menuAccEdit keys (Undo, Redo, Cut, Copy, Paste, PasteObject) becomes a
     * declared menuEdit key when Acc is removed; the other ten menuEdit items, such as
     * menuEditDelete, have no Acc form.
     */
    public static final String menuAccEditUndo = "menuAccEditUndo";
    public static final String menuAccEditRedo = "menuAccEditRedo";
    public static final String menuAccEditCut = "menuAccEditCut";
    public static final String menuAccEditCopy = "menuAccEditCopy";
    public static final String menuAccEditPaste = "menuAccEditPaste";
    public static final String menuAccEditPasteObject = "menuAccEditPasteObject";

    public static final String menuEdit = "menuEdit";
    /**
     * The Cant forms put Cant between the stem and the verb, so menuEditUndo is not a prefix of
     * menuEditCantUndo, and the same holds for Redo and CantRedo.
     */
    public static final String menuEditUndo = "menuEditUndo";
    public static final String menuEditCantUndo = "menuEditCantUndo";
    public static final String menuEditRedo = "menuEditRedo";
    public static final String menuEditCantRedo = "menuEditCantRedo";
    public static final String menuEditCut = "menuEditCut";
    public static final String menuEditCopy = "menuEditCopy";
    public static final String menuEditPaste = "menuEditPaste";
    public static final String menuEditPasteObject = "menuEditPasteObject";
    public static final String menuEditDelete = "menuEditDelete";
    /**
     * startsWith("menuEditCut") matches menuEditCut and menuEditCutPage, and the same overlap
     * holds for Copy with CopyPage, Delete with DeletePage and Paste with PasteObject.
     */
    public static final String menuEditCutPage = "menuEditCutPage";
    public static final String menuEditCopyPage = "menuEditCopyPage";
    public static final String menuEditDeletePage = "menuEditDeletePage";
    public static final String menuEditDuplicatePage = "menuEditDuplicatePage";
    public static final String menuEditPaletteOptions = "menuEditPaletteOptions";
    public static final String menuEditSpelling = "menuEditSpelling";
    public static final String menuEditPreferences = "menuEditPreferences";

    /**
     * menuFont holds twenty-five keys: the group key, Font, the Size group with nine sizes, the
     * Justification and Style groups, and three Hyperlink keys.
     */
    public static final String menuFont = "menuFont";
    public static final String menuFontFont = "menuFontFont";
    public static final String menuFontSize = "menuFontSize";
    /**
     * The nine sizes match the dlgOptionsFontSize run: 9, 10, 12, 14, 18, 24, 36, 48, 72.
     * "menuFontSize" is twelve characters, so substring(12) of menuFontSize48 returns "48", and
     * substring(12) of the group key menuFontSize returns an empty string.
     */
    public static final String menuFontSize9 = "menuFontSize9";
    public static final String menuFontSize10 = "menuFontSize10";
    public static final String menuFontSize12 = "menuFontSize12";
    public static final String menuFontSize14 = "menuFontSize14";
    public static final String menuFontSize18 = "menuFontSize18";
    public static final String menuFontSize24 = "menuFontSize24";
    public static final String menuFontSize36 = "menuFontSize36";
    public static final String menuFontSize48 = "menuFontSize48";
    public static final String menuFontSize72 = "menuFontSize72";
    /**
     * startsWith("menuFontJustification") matches four keys, the group key plus Left, Center and
     * Right; menuFontStyle has five items (Plain, Bold, Italic, Underline, Picker), so its prefix
     * matches six.
     */
    public static final String menuFontJustification = "menuFontJustification";
    public static final String menuFontJustificationLeft = "menuFontJustificationLeft";
    public static final String menuFontJustificationCenter = "menuFontJustificationCenter";
    public static final String menuFontJustificationRight = "menuFontJustificationRight";
    public static final String menuFontStyle = "menuFontStyle";
    public static final String menuFontStylePlain = "menuFontStylePlain";
    public static final String menuFontStyleBold = "menuFontStyleBold";
    public static final String menuFontStyleItalic = "menuFontStyleItalic";
    public static final String menuFontStyleUnderline = "menuFontStyleUnderline";
    public static final String menuFontStylePicker = "menuFontStylePicker";
    /**
     * menuFontEditHyperlink and menuFontDeleteHyperlink place the verb before Hyperlink, so of the
     * three only menuFontHyperlink starts with that text.
     */
    public static final String menuFontHyperlink = "menuFontHyperlink";
    public static final String menuFontEditHyperlink = "menuFontEditHyperlink";
    public static final String menuFontDeleteHyperlink = "menuFontDeleteHyperlink";

    /**
     * The seven menuAccGo keys (Back, Forward, First, Previous, Next, Last, Jump) each become a
     * declared menuGo key when Acc is removed, and the menuGo items below are declared in the same
     * order.
     */
    public static final String menuAccGoBack = "menuAccGoBack";
    public static final String menuAccGoForward = "menuAccGoForward";
    public static final String menuAccGoFirst = "menuAccGoFirst";
    public static final String menuAccGoPrevious = "menuAccGoPrevious";
    public static final String menuAccGoNext = "menuAccGoNext";
    public static final String menuAccGoLast = "menuAccGoLast";
    public static final String menuAccGoJump = "menuAccGoJump";

    public static final String menuGo = "menuGo";
    public static final String menuGoBack = "menuGoBack";
    public static final String menuGoForward = "menuGoForward";
    public static final String menuGoFirst = "menuGoFirst";
    public static final String menuGoPrevious = "menuGoPrevious";
    public static final String menuGoNext = "menuGoNext";
    public static final String menuGoLast = "menuGoLast";
    public static final String menuGoJump = "menuGoJump";

    /**
     * The five menuAccObjects keys each become a declared menuObjects key when Acc is removed.
     * menuAccObjectsBack maps to menuObjectsBack, not menuObjectsBackward; Back is a prefix of
     * Backward, so startsWith("menuObjectsBack") matches both.
     */
    public static final String menuAccObjectsNewButton = "menuAccObjectsNewButton";
    public static final String menuAccObjectsNewGraphic = "menuAccObjectsNewGraphic";
    public static final String menuAccObjectsNewText = "menuAccObjectsNewText";
    public static final String menuAccObjectsBack = "menuAccObjectsBack";
    public static final String menuAccObjectsForward = "menuAccObjectsForward";

    /**
     * menuObjects holds fifteen keys: the group key, three New items, Edit and EditAction, two
     * Flip items, Rotate, Lock and Unlock, and Back, Backward, Forward and Front; Backward, Front
     * and the Flip, Rotate and Lock items have no Acc form.
     */
    public static final String menuObjects = "menuObjects";
    public static final String menuObjectsNewButton = "menuObjectsNewButton";
    public static final String menuObjectsNewGraphic = "menuObjectsNewGraphic";
    public static final String menuObjectsNewText = "menuObjectsNewText";
    public static final String menuObjectsEdit = "menuObjectsEdit";
    public static final String menuObjectsEditAction = "menuObjectsEditAction";
    public static final String menuObjectsFlipHorizontal = "menuObjectsFlipHorizontal";
    public static final String menuObjectsFlipVertical = "menuObjectsFlipVertical";
    public static final String menuObjectsRotate = "menuObjectsRotate";
    public static final String menuObjectsLock = "menuObjectsLock";
    public static final String menuObjectsUnlock = "menuObjectsUnlock";
    public static final String menuObjectsBack = "menuObjectsBack";
    public static final String menuObjectsBackward = "menuObjectsBackward";
    public static final String menuObjectsForward = "menuObjectsForward";
    public static final String menuObjectsFront = "menuObjectsFront";

    /**
     * The five menuAccProject keys each become a declared menuProject key when Acc is removed:
     * NewPage, EnterPresentation and the Show forms of Palette, Info and Menu.
     */
    public static final String menuAccProjectNewPage = "menuAccProjectNewPage";
    public static final String menuAccProjectEnterPresentation = "menuAccProjectEnterPresentation";
    public static final String menuAccProjectViewShowPalette = "menuAccProjectViewShowPalette";
    public static final String menuAccProjectViewShowInfo = "menuAccProjectViewShowInfo";
    public static final String menuAccProjectViewShowMenu = "menuAccProjectViewShowMenu";

    /**
     * menuProject holds thirteen keys, and the menuProjectView and menuProjectActions groups below
     * share its prefix, so startsWith("menuProject") matches thirty-one keys in all, thirteen plus
     * nine plus nine.
     */
    public static final String menuProject = "menuProject";
    public static final String menuProjectNewPage = "menuProjectNewPage";
    public static final String menuProjectAddaBackground = "menuProjectAddaBackground";
    public static final String menuProjectAboutPage = "menuProjectAboutPage";
    public static final String menuProjectAboutProject = "menuProjectAboutProject";
    public static final String menuProjectStoryboard = "menuProjectStoryboard";
    public static final String menuProjectSelectBrowse = "menuProjectSelectBrowse";
    public static final String menuProjectSelectEdit = "menuProjectSelectEdit";
    public static final String menuProjectNextObject = "menuProjectNextObject";
    public static final String menuProjectStopScripts = "menuProjectStopScripts";
    public static final String menuProjectEnterPresentation = "menuProjectEnterPresentation";
    public static final String menuProjectExitPresentation = "menuProjectExitPresentation";
    public static final String menuProjectVerifyMedia = "menuProjectVerifyMedia";

    /**
     * After the group key, the eight view items are Show and Hide pairs for All, Palette, Info and
     * Menu. The menuAccProjectView keys cover only the Show forms of Palette, Info and Menu, so no
     * Hide item and neither All item has an Acc form.
     */
    public static final String menuProjectView = "menuProjectView";
    public static final String menuProjectViewShowAll = "menuProjectViewShowAll";
    public static final String menuProjectViewHideAll = "menuProjectViewHideAll";
    public static final String menuProjectViewShowPalette = "menuProjectViewShowPalette";
    public static final String menuProjectViewHidePalette = "menuProjectViewHidePalette";
    public static final String menuProjectViewShowInfo = "menuProjectViewShowInfo";
    public static final String menuProjectViewHideInfo = "menuProjectViewHideInfo";
    public static final String menuProjectViewShowMenu = "menuProjectViewShowMenu";
    public static final String menuProjectViewHideMenu = "menuProjectViewHideMenu";

    /**
     * After the group key, the eight action items are Enable and Disable pairs for All, Timer,
     * Click and Hypertext, and none of them has a menuAcc form.
     */
    public static final String menuProjectActions = "menuProjectActions";
    public static final String menuProjectActionsEnableAll = "menuProjectActionsEnableAll";
    public static final String menuProjectActionsDisableAll = "menuProjectActionsDisableAll";
    public static final String menuProjectActionsEnableTimer = "menuProjectActionsEnableTimer";
    public static final String menuProjectActionsDisableTimer = "menuProjectActionsDisableTimer";
    public static final String menuProjectActionsEnableClick = "menuProjectActionsEnableClick";
    public static final String menuProjectActionsDisableClick = "menuProjectActionsDisableClick";
    public static final String menuProjectActionsEnableHypertext = "menuProjectActionsEnableHypertext";
    public static final String menuProjectActionsDisableHypertext = "menuProjectActionsDisableHypertext";

    /**
     * Removing Acc turns menuAccHelpHelp into the declared menuHelpHelp, but menuAccHelpHelpOSX
     * becomes menuHelpHelpOSX, which is not declared.
     */
    public static final String menuAccHelpHelp = "menuAccHelpHelp";
    public static final String menuAccHelpHelpOSX = "menuAccHelpHelpOSX";

    /**
     * menuHelp holds nine keys, the group key and eight items. menuHelpHelp repeats the word after
     * the stem, and startsWith("menuHelpAbout") matches both menuHelpAbout and
     * menuHelpAboutSystem.
     */
    public static final String menuHelp = "menuHelp";
    public static final String menuHelpAboutSystem = "menuHelpAboutSystem";
    public static final String menuHelpHelp = "menuHelpHelp";
    public static final String menuHelpNews = "menuHelpNews";
    public static final String menuHelpRecipes4Success = "menuHelpRecipes4Success";
    public static final String menuHelpTestErrors = "menuHelpTestErrors";
    public static final String menuHelpPics4Learning = "menuHelpPics4Learning";
    public static final String menuHelpMemoryMonitor = "menuHelpMemoryMonitor";
    public static final String menuHelpAbout = "menuHelpAbout";

    /**
     * The four menuAccSearch keys (Find, FindNext, FindSelection, Replace) each become a declared
     * menuSearch key when Acc is removed.
     */
    public static final String menuAccSearchFind = "menuAccSearchFind";
    public static final String menuAccSearchFindNext = "menuAccSearchFindNext";
    public static final String menuAccSearchFindSelection = "menuAccSearchFindSelection";
    public static final String menuAccSearchReplace = "menuAccSearchReplace";

    /**
     * menuSearchFind is a prefix of menuSearchFindNext and menuSearchFindSelection, so
     * startsWith("menuSearchFind") matches three keys, while menuSearchReplace stands apart; this
     * group is the last in the interface.
     */
    public static final String menuSearch = "menuSearch";
    public static final String menuSearchFind = "menuSearchFind";
    public static final String menuSearchFindNext = "menuSearchFindNext";
    public static final String menuSearchFindSelection = "menuSearchFindSelection";
    public static final String menuSearchReplace = "menuSearchReplace";

}
