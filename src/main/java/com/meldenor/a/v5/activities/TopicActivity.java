/*
 * Runs one quiz session over a topic's question set inside a ViewFlipper, stepping a shared index,
 * pos_questions, through the list. onCreate binds the views and reads the topic id and mode from
 * the launching intent. startProcessing then calls either startTopic or the payment hook.
 * startTopic loads the questions, warms up following topics on a background thread, and shows
 * either a start page or the first question. Tapping a choice submits the answer in the background
 * and shows a result dialog; 400 ms later questionDelayOver shows the explanation or the next
 * question. Moving past the last question calls topicCompleted, which returns the topic id with
 * RESULT_OK. Text size and explanation preferences are kept in shared preferences under "login".
 */
package com.meldenor.a.v5.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.meldenor.a.v5.MyApp;
import com.meldenor.a.v5.layoutUtils.BuildTopicStartScreen;
import com.meldenor.a.v5.layoutUtils.ChoiceRow;
import com.meldenor.a.v5.layoutUtils.ExplanationLayout;
import com.meldenor.a.v5.layoutUtils.ExplanationLayoutV2;
import com.meldenor.a.v5.layoutUtils.QuestionBottomBar;
import com.meldenor.a.v5.layoutUtils.QuestionParentLayout;
import com.meldenor.a.v5.pojo.Choice;
import com.meldenor.a.v5.pojo.GeneralTask;
import com.meldenor.a.v5.pojo.Pathway;
import com.meldenor.a.v5.pojo.Question;
import com.meldenor.a.v5.pojo.Topic;
import com.meldenor.a.v5.pojo.TopicsLoader;
import com.meldenor.a.v5.utils.BannerUtils;
import com.meldenor.a.v5.utils.Constants;
import com.meldenor.a.v5.utils.MeldenorLog;
import com.meldenor.a.viewer.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses can reshape the flow through the empty or overridable hooks processPayment,
 * getNumberOfQuestions, getTopicsLoader, getQuestionParent, getExplanationLayout and the two
 * *FinalPreparation methods.
 */
public class TopicActivity extends MeldenorV5Activity {
	protected ViewFlipper myViewFlipper;
	protected LinearLayout topicActivityLayoutParent,questionBannerLayout;
	LinearLayout topicTopBar;
	RelativeLayout questionBottomComposite;
	protected List<Question> questions;
	protected QuestionParentLayout questionParent;
	protected QuestionBottomBar questionBottomBar;
	protected ExplanationLayout explanationLayout;
	protected ExplanationLayoutV2 explanationParent;
    /**
     * The question currently displayed; showQuestion sets it from questions.get(pos_questions),
     * and the explanation, star and bottom-bar code read it.
     */
    protected Question question;
	/**
	 * Set by onChoiceRowClick from the explanation preference and read once the result-dialog
	 * delay ends, to choose between the explanation and the next question.
	 */
	protected boolean showExplanation;
	protected LinearLayout adLayout;
	protected Topic topic;
	/**
	 * Holds the question being flagged between flagQuestion and the later dialog callback,
	 * meldenorDialogReturnedValue; it is separate from question.
	 */
	protected Question currentQuestion;
	/**
	 * True while an explanation view is on screen. It blocks further choice taps, lets a left
	 * swipe advance, and picks which view refreshTopic text size applies to.
	 */
	protected boolean explanationIsShowing;
	Button showNextQuestionButton, textLargerButton, textSmallerButton;
	ImageView questionSettingsImage, flagIcon, shareIcon;
	protected RadioGroup explanationRadioGroup;
	protected String topicId;
	/**
	 * mode is -2 until the intent is read, and -2 is also the default when the extra is missing;
	 * getQuestionSet logs that value as a bad mode and returns null. pos_questions is the 0-based
	 * index into questions.
	 */
	protected int mode = -2, pos_questions = 0;
	/**
	 * At most one dialog is tracked; every path that opens a new one cancels the showing one
	 * first, and choice taps are ignored while it is showing.
	 */
	protected AlertDialog showingDialog;
	/**
	 * Created in onCreate on the main thread, so questionDelayTask posted to it runs on the UI
	 * thread.
	 */
	protected Handler questionDelayHandler;
    protected Pathway pathway;	
    private Animation difficultyLayoutRotateAnim;
    private LayoutAnimationController  difficultyLayoutRotateAnimController;
	  
	  /**
	   * On any exception during view binding or intent parsing, the error is logged and finish()
	   * is called. startProcessing is still reached afterwards because it sits outside the try.
	   */
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        try {
	 		setContentView(R.layout.topic_activity);
	    	topicActivityLayoutParent = (LinearLayout) findViewById(R.id.topicActivityLayoutParent);
	        showNextQuestionButton = (Button) this.topicActivityLayoutParent.findViewById(R.id.questionParentShowExplanationButton);
	        topicTopBar = (LinearLayout) findViewById(R.id.topicTopBar);
	        questionBottomComposite = (RelativeLayout) findViewById(R.id.questionBottomComposite);
	        textLargerButton = (Button) findViewById(R.id.questionLargerTextButton);
	        textLargerButton.setVisibility(View.GONE);
	        textSmallerButton = (Button) findViewById(R.id.questionSmallerTextButton);
	        textSmallerButton.setVisibility(View.GONE);
	        questionSettingsImage = (ImageView) findViewById(R.id.questionSettingsImage);
	        flagIcon = (ImageView) findViewById(R.id.questionSummaryPageFlagIcon);
	        flagIcon.setOnClickListener(new View.OnClickListener(){
	    		public void onClick(View v) {
	    			flagQuestion(v);
	    		}});
	        shareIcon = (ImageView) findViewById(R.id.questionSummaryPageShareIcon);
	        shareIcon.setOnClickListener(new View.OnClickListener(){
	    		public void onClick(View v) {
	    			shareQuestion(v);
	    		}});
	        showNextQuestionButton.setText(getString(R.string.nextQuestion));
	        showNextQuestionButton.setOnClickListener(new View.OnClickListener(){
	    		public void onClick(View v) {
	    			onExplanationNextButton(v);
	    		}});
	        // The flipper is the container for every page (start page, question, explanation), so
	        // without it the activity closes.
	        myViewFlipper = ((ViewFlipper)findViewById(R.id.topicActivityViewFlipper));
	        if(myViewFlipper == null){
	        	MeldenorLog.Log("e",getLocalClassName(),"onCreate",this,"myViewFlipper not found");
	        	finish();
	        }
	        // inflater is inherited from the base activity and is used by every layout-building
	        // method below.
	        if(inflater == null){
	        	MeldenorLog.Log("e",getLocalClassName(),"showStartPage",this,"inflater is null");
	        	finish();
	        }
	        questionDelayHandler = new Handler();
	        Intent i = getIntent();
	        setTopicFromIntent(i);
        }
        catch (Exception e) {
        	MeldenorLog.Log("e",getLocalClassName(),"onCreate, initialisation",this,e);
        	finish();
        }
		startProcessing();
        
	  }
	 
	 /**
	  * requiresPayment is decided by the base activity. When payment is required, nothing starts
	  * here because processPayment is empty in this class.
	  */
	 protected void startProcessing(){
		 if(!requiresPayment(topic)){
				startTopic();
		 }
		 else{
			 processPayment(topic);
		 }
	 }
	 
	 /**
	  * Reads the "topic_id" and "mode" extras. The topic is fetched or created through the app's
	  * database helper, and its pathway is loaded the same way.
	  */
	 protected void setTopicFromIntent(Intent i){
         topicId = i.getStringExtra("topic_id");
         mode = i.getIntExtra("mode",-2);             // topic activity mode
         topic = Topic.getOrCreateById(myapp().getHelper(), topicId, true);
         pathway = topic.getOrCreatePathway(myapp().getHelper());
	 }
	 
	 /**
	  * onPause and onResume bracket the visible period with playEnded and playStarted. startTopic,
	  * onStartTap and topicCompleted also call these methods.
	  */
	 public void onPause() {
		    super.onPause();
	        topic.playEnded();		
		}
	 public void onResume() {
		    super.onResume();
	        topic.playStarted();		
		}

	 /**
	  * Questions must be loaded before showQuestion or the start page runs, because both read
	  * questions and pos_questions. prepareTopic only starts a thread, so it does not hold up the
	  * UI.
	  */
	 protected void startTopic(){
         getQuestions();
         prepareTopic();
         // When the start page is shown, playStarted is deferred to onStartTap.
         if(!getShowStartPage()){
             topic.playStarted();
             showQuestion();
         }
         else{
        	 showStartPage();
         }		 
	 }
	 
	 /**
	  * Returns false only for modes 1 and 5, which go straight to the questions. For example, mode
	  * 3 gives true and shows the start page.
	  */
	 protected boolean getShowStartPage(){
		 return (mode != 1
				 && mode != 5
                 && mode != 1);
	 }
	 
	 protected void processPayment(Topic t){
		 // do nothing here
	 }
	 
     /**
      * A null or empty set is only logged here. showQuestion or onStartTap later sees it and ends
      * the topic through topicCompleted.
      */
     protected void getQuestions() {
             questions = getQuestionSet();
             if(questions == null || questions.size() ==0){
                     MeldenorLog.Log("w",getLocalClassName(),"OnCreate",this,"getQuestionSet returned empty or null set, topicId:" + topicId + " mode:" + mode);   
             }
     }
     
     protected void prepareTopic(){
         // The anonymous Thread gets its own topic reference through setTopic, which returns the
         // thread so it can be started in the same expression.
         new Thread(){
        	 
        	 private Topic topic;
        	 public Thread setTopic(Topic topic){
        		 this.topic = topic;
        		 return this;
        	 }
        	 
     		// Runs off the UI thread. It prepares the topic's next questions, collects the
     		// following topics that are not yet priority-ready, and runs the loader synchronously
     		// on this same thread through run() rather than start().
     		public void run(){
				topic.prepareNextQuestions(myapp().getHelper());
				ArrayList<Topic> loading_topics = new ArrayList<Topic>();
				for(Topic t:topic.getNextTopics(myapp().getHelper())){
					if(!t.isPriorityReady()){
						loading_topics.add(t);
					}
				}
				// The loader is built only when at least one topic needs loading.
				if(loading_topics.size()> 0){
					TopicsLoader loader = getTopicsLoader(loading_topics);
					loader.run();
				}
			}
		}.setTopic(this.topic).start();
     }
     
     /**
      * Overridable factory; it passes the app's HTTP context, the application context and the
      * database helper to the loader.
      */
     protected TopicsLoader getTopicsLoader(ArrayList<Topic>topics){
    	 return  new TopicsLoader(topics, this.myapp().httpContext, getApplicationContext(), this.myapp().getHelper());
     }

     /**
      * Maps mode to a query on the topic: 2 gives incorrect questions capped at a fixed 10, 3 next
      * questions, 4 start-first questions, 5 starred questions, and 1 last-attempted questions.
      * Modes other than 2 use getNumberOfQuestions. Any other mode returns null after logging.
      */
     protected List<Question> getQuestionSet() {
         List<Question> set = null;
         if(mode == 2 ){
                 set = topic.getIncorrectQuestions(myapp().getHelper(),10);
         }
         else if(mode == 3){
                 set = topic.getNextQuestions(myapp().getHelper(),getNumberOfQuestions(topic));
         }
         else if(mode == 4){
                 set = topic.getStartFirstQuestions(myapp().getHelper(),getNumberOfQuestions(topic));
         }
         else if(mode == 5){
                 set = topic.getStarredQuestions(myapp().getHelper(), getNumberOfQuestions(topic));
         }
         else if(mode == 1){
                 set = topic.getLastAttemptedQuestions(myapp().getHelper(), getNumberOfQuestions(topic));
         }
         else {
                 MeldenorLog.Log("e",getLocalClassName(),"getQuestionSet",this,"got bad mode value of:" + mode );
         }  
         return set;
     }
    
     /**
      * Fixed at 10 here; the Topic parameter lets subclasses vary the count per topic.
      */
     protected int getNumberOfQuestions(Topic t){
    	 return 10;
     }
     
     /**
      * Runs when the post-answer delay ends. It closes the result dialog first so it does not sit
      * over the next page, then either shows the explanation with a grow-from-middle transition or
      * advances.
      */
     protected void questionDelayOver(){
         if(showingDialog != null && showingDialog.isShowing()){
             showingDialog.cancel();
         }
         if (showExplanation) {
            setGrowFromMiddle(this.myViewFlipper);
            showExplanation();
        }
        else {
        	showNextQuestion();
        }
     }
     
     /**
      * One Runnable instance is reused for every answer, and questionDelayHandler posts it with a
      * 400 ms delay.
      */
     private Runnable questionDelayTask = new Runnable() {
       public void run() {
    	   questionDelayOver();
       }
     };
     
     /**
      * Returns null when the question has no explanation; showExplanation passes that null
      * straight into the outer explanation layout.
      */
     protected ExplanationLayout getExplanation(){
         ExplanationLayout result = null;
         if(question.getExplanation() != null){
                 // The inner layout gets the activity's gesture detector and listener so swipes
                 // work on the explanation body.
                 result = (ExplanationLayout) inflater.inflate(R.layout.template_explanation_layout, null);   
                 result.setInflater(inflater);
                 result.setQuestion(question);
                 result.setGestureDetector(gestureDetector);
                 result.setOnTouchListener(gestureListener);
         }
         return result;
     }
     
     /**
      * The icons are tagged with the question because flagQuestion and similar handlers read the
      * question from the view tag, not from a field.
      */
     protected void setExplanationListeners(){
     	flagIcon.setVisibility(View.VISIBLE);
     	flagIcon.setTag(question);
     	shareIcon.setVisibility(View.VISIBLE);
     	shareIcon.setTag(question);     	
     }
     
     protected ExplanationLayoutV2 getExplanationLayout(){
    	 return (ExplanationLayoutV2) inflater.inflate(R.layout.template_explanation_layout_v2, null);
     }
     
     /**
      * Builds the explanation page, sets up the bars, ad and icons, then adds the page to the
      * flipper and flips to it.
      */
     protected void showExplanation(){
    	 explanationParent = getExplanationLayout();
         explanationParent.setInflater(inflater);
         explanationParent.setQuestion(question);
         explanationParent.setExplanationLayout(getExplanation());
         explanationParent.initialise();
         // The next button appears only if another question follows. With 10 questions,
         // pos_questions 9 gives 9 < 9 as false, so the button is hidden, and leaving relies on a
         // left swipe, close or back.
         if(pos_questions < (questions.size() -1)){
         	showNextQuestionButton.setVisibility(View.VISIBLE);
         }
         else{
         	showNextQuestionButton.setVisibility(View.GONE);
         }
         topicTopBar.setVisibility(View.VISIBLE);
     	 questionBottomComposite.setVisibility(View.VISIBLE);
     	 ImageView star = (ImageView) topicActivityLayoutParent.findViewById(R.id.questionStarImage);
         star.setTag(question);
         adLayout = (LinearLayout) this.topicActivityLayoutParent.findViewById(R.id.adLayout);
     	 // true requests a fresh ad each time an explanation page is shown.
     	 configureAdLayout(true);
         explanationParent.setOnTouchListener(gestureListener);
         explanationParent.updateFontSize();
         setExplanationListeners();
         questionBottomBar = (QuestionBottomBar) this.topicActivityLayoutParent.findViewById(R.id.questionBottomBar);
         // Modes 5 and 1 hide the progress bar entirely. Other modes number it pos_questions + 1,
         // one ahead of the value showQuestion passes for the same question.
         if(mode == 5 || mode == 1){
        	 questionBottomBar.setVisibility(View.GONE);
         }
         else{
        	 setupBottomBar(pos_questions + 1);
         }
         // Set before the page is added so that choice taps and swipes see the new state at once.
         explanationIsShowing = true;
         explanationParentFinalPreparation();
         this.myViewFlipper.addView(explanationParent);
         this.myViewFlipper.showNext();
     }
     
     /**
      * Empty hook called just before the explanation page is added to the flipper.
      */
     protected void explanationParentFinalPreparation(){
    	 
     }
     
     /**
      * Ends the play period and returns the topic id as the result. Every end path (last question,
      * close, back, empty set) goes through here.
      */
     protected void topicCompleted(){
            topic.playEnded();
            Intent returnIntent = new Intent(); 
            returnIntent.putExtra("topic_id", topic.getId());
            setResult(RESULT_OK, returnIntent);     
            finish();
     }
     
     /**
      * The left-flip animation is set before the index moves so the coming view change uses it.
      * Incrementing first means that after the last question, pos_questions equals
      * questions.size() and the topic completes.
      */
     protected void showNextQuestion(){
         explanationIsShowing = false;
         setFlipToLeft(this.myViewFlipper);
         pos_questions ++;
         if(pos_questions < questions.size() ){
                 showQuestion();
         }
         else{
                topicCompleted();  	 
         }
     }
     
     protected void showQuestion(){
         // Guards against a null list and an out-of-range index. For example, an empty list gives
         // 0 > -1, so the topic completes instead of throwing.
         if(questions == null || pos_questions < 0 || pos_questions > (questions.size() -1)){
                 MeldenorLog.Log("e",getLocalClassName(),"showQuestion",this, "requested to show question " + pos_questions + " but array out of range or questions null"); 
                 topicCompleted();
                 return;
         }
         question = questions.get(pos_questions);
         // Modes 5 and 1 skip answering and go straight to the explanation page for each question.
         if(mode == 5 || mode == 1){
        	 showExplanation();
         }
         else{
	         questionParent = getQuestionParent();
	         questionParent.setInflater(inflater);
	         questionParent.setQuestion(question);
	         questionParent.setGestureDetector(gestureDetector);        

	         // The flag and share icons are hidden while a question is unanswered;
	         // setExplanationListeners shows them again.
	         flagIcon.setVisibility(View.GONE);
	         shareIcon.setVisibility(View.GONE);
	         adLayout = (LinearLayout) this.topicActivityLayoutParent.findViewById(R.id.adLayout);   
	         configureAdLayout(true);
	         // set bottom layout stuff
	         questionBottomBar = (QuestionBottomBar) this.topicActivityLayoutParent.findViewById(R.id.questionBottomBar);
	         showNextQuestionButton.setVisibility(View.GONE);
	     	 topicTopBar.setVisibility(View.VISIBLE);
	     	 questionBottomComposite.setVisibility(View.VISIBLE);
	     	 questionSettingsImage.setVisibility(View.VISIBLE);
	         // The bottom bar gets the 0-based index here, while the explanation page passes
	         // pos_questions + 1.
	         setupBottomBar(pos_questions);
	         questionParentFinalPreparation();  
	         questionParent.updateFontSize();
	         myViewFlipper.addView(questionParent);
	         myViewFlipper.showNext();
	         // Called only after showNext, so the new question page is already the displayed child
	         // when the flipper is trimmed with argument 1.
	         cleanUpFlipper(myViewFlipper,1); 
	         ImageView star = (ImageView) topicActivityLayoutParent.findViewById(R.id.questionStarImage);
	         star.setTag(question);
         }
     }
     /**
      * Feeds the bottom bar the topic, question list and number, then rebuilds it. It also styles
      * the difficulty banner for the current question.
      */
     private void setupBottomBar(int currentQuestion){
    	 this.questionBottomBar.setInflater(inflater);
    	 this.questionBottomBar.setTopic(topic);
    	 this.questionBottomBar.setQuestions(questions);
    	 this.questionBottomBar.setCurrentQuestionNumber(currentQuestion);
         questionBottomBar.build();
         // The animation and controller are created once and reused for every later question.
         if(this.difficultyLayoutRotateAnim == null || this.difficultyLayoutRotateAnimController == null){
	         difficultyLayoutRotateAnim = AnimationUtils.loadAnimation(this, R.anim.question_difficulty_banner);
	    	 difficultyLayoutRotateAnimController = new LayoutAnimationController(difficultyLayoutRotateAnim, 0);
         }
         // The banner layout is looked up and given its layout animation only on the first call.
         if(questionBannerLayout == null){
	         questionBannerLayout = (LinearLayout) this.topicActivityLayoutParent.findViewById(R.id.questionBannerLayout);
	         questionBannerLayout.setLayoutAnimation(difficultyLayoutRotateAnimController);
         }
         // BannerUtils maps the question's percent-correct value to the banner's text, background
         // colour and text colour resources.
         Double percentCorrect = question.getPercentCorrect();
         TextView difficultyBanner = ((TextView)findViewById(R.id.questionDifficultyBanner));
         difficultyBanner.setText(getString(BannerUtils.getQuestionDifficultyBannerText(percentCorrect)));
         difficultyBanner.setBackgroundColor(getResources().getColor(BannerUtils.getQuestionDifficultyBannerBackgroundColor(percentCorrect)));
         difficultyBanner.setTextColor(getResources().getColor(BannerUtils.getQuestionDifficultyBannerTextColor(percentCorrect)));
    	 
     }
     
     /**
      * Shows an ad only if the topic allows ads and the app is not on an emulator; otherwise the
      * layout is hidden. A null adLayout is only logged.
      */
     protected void configureAdLayout(boolean requestFresh){
     	    if(adLayout != null){
                 if(topic.getAd() && !MyApp.isEmulator()) {
                     adLayout.setVisibility(View.VISIBLE);
                     AdView adView = (AdView) adLayout.findViewById(R.id.ad);
                     if (adView != null) {
                             // When no publisher id is set, it falls back to the activity's
                             // adMobPublisherId field before requesting.
                             if(AdManager.getPublisherId(this) == null){
                                     MeldenorLog.Log("e","TopicActivity","configureAdLayout",this,"AdManager returning publisherId is null, setting to:" + adMobPublisherId );
                                     AdManager.setPublisherId(adMobPublisherId);
                             }
                             // Each call sets a new listener on the same view. A received ad makes
                             // the layout visible, and a failed request keeps it hidden.
                             adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onFailedToReceiveAd(AdView view) {
                                     adLayout.setVisibility(View.GONE);
                                     
                                 }
                                 @Override
                                 public void onFailedToReceiveRefreshedAd(AdView view) {
                                     adLayout.setVisibility(View.GONE);
                                     
                                 }
                                 @Override
                                 public void onReceiveAd(AdView view) {
                                     adLayout.setVisibility(View.VISIBLE);
                                     
                                 }
                                 @Override
                                 public void onReceiveRefreshedAd(AdView view) {
                                     adLayout.setVisibility(View.VISIBLE);
                                 }                     
                             });
                             // Hidden until onReceiveAd fires, so empty ad space is never shown
                             // while a request is pending.
                             adLayout.setVisibility(View.GONE);                  
                             if(requestFresh){
                                 adView.requestFreshAd();   
                             }
                     }
                 }
                 else {
                         adLayout.setVisibility(View.GONE);
                 }
         }
         else{
        	 MeldenorLog.Log("e",getLocalClassName(),"configureAdLayout",this,"adLayout is null");
         }
     }
     
     /**
      * Empty hook called after the question view is set up and before its font size is applied and
      * it is added to the flipper.
      */
     protected void questionParentFinalPreparation(){
    	 // do nothing here
     }

     /**
      * Overridable so subclasses can inflate a different question layout.
      */
     protected QuestionParentLayout getQuestionParent(){
    	 return (QuestionParentLayout) inflater.inflate(R.layout.template_question_parent, null);
     }	     
     
     /**
      * Shows the start page with the top and bottom bars hidden. Tapping its start button, if it
      * has one, leads to onStartTap.
      */
     protected void showStartPage(){
    	 // clear top bar and hide bottom bar
    	 topicTopBar.setVisibility(View.GONE);
    	 questionBottomComposite.setVisibility(View.GONE);	 
    	 // show the start page
    	 BuildTopicStartScreen builder = new BuildTopicStartScreen(this,inflater);
    	 setFlipToTop(this.myViewFlipper);
         View v = null;
         // If building the start screen throws, the exception is logged and v stays null.
         try{
        	 v = builder.build();
         }
         catch(Exception e){
        	 MeldenorLog.Log("e",getPackageCodePath(),"showStartPage, building view",this,e);
         }
    	 Button startButton = (Button)v.findViewById(R.id.topicStartButton);
    	 if(startButton != null){
    		 startButton.setOnClickListener(new View.OnClickListener(){
    			 public void onClick(View v) {
    				 onStartTap(v);
    			 }});
    	 }
    	 this.myViewFlipper.addView(v);
    	 this.myViewFlipper.showNext();	 
     }
     
     /**
      * Restarts from the first question each time Start is tapped. A null or empty set ends the
      * topic immediately.
      */
     private void onStartTap(View v){
    	 setFlipToLeft(this.myViewFlipper);
    	 pos_questions = 0;
    	 // Starts the play period here because startTopic skips playStarted when it shows the
    	 // start page.
    	 topic.playStarted();
    	 if(questions != null && pos_questions < questions.size() ){
    		 showQuestion();
    	 }
    	 else{
    		 topicCompleted();
    	 }
     }
     
     /**
      * Ignores taps while a dialog is showing or an explanation is visible, so a second tap during
      * the 400 ms result dialog has no effect. Non-ChoiceRow views are ignored too.
      */
     public void onChoiceRowClick(View v) {
         if((showingDialog == null || !showingDialog.isShowing()) && !explanationIsShowing){      
        	 if(v instanceof ChoiceRow){
                 ChoiceRow choiceRow = (ChoiceRow)v;
                 choiceRow.setSelected(true);
                 final Choice choice = choiceRow.getChoice();
                 // submit the answer
                 GeneralTask task = new GeneralTask() {
                	 private Choice _choice;
                	 public GeneralTask setChoice(Choice choice){
                		 this._choice = choice;
                		 return this;
                	 }
                	 public Object run() {
                         try {
     						this._choice.getQuestion().submitAnswer(_choice);
     					} catch (SQLException e) {
     						MeldenorLog.Log(e);
     					}
                         return true;
                     }
                  }.setChoice(choice);
                 submitPriority(task);
                 if(showingDialog != null && showingDialog.isShowing()){
                     showingDialog.cancel();
                 }
                 // Reset on every answer, then set from the preference. With "show if incorrect"
                 // and a correct choice, it stays false, so the next question follows the delay
                 // directly.
                 showExplanation = false;
                 int explanationPreference = MyApp.sharedPreferenceManager.getSharedPreferencesInt("login","explanationsPreference");
                 if (explanationPreference == Constants.explanationsShowAlways) {
                         showExplanation = true;
                 } else if (explanationPreference == Constants.explanationsShowIfIncorrect && !choiceRow.isCorrect()) {
                         showExplanation = true;
                 }
                 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 View dialogView = inflater.inflate(R.layout.question_result_dialog, null);
                 ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                 ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                 dialogView.setLayoutParams(layoutParams);
                 ImageView image = (ImageView) dialogView.findViewById(R.id.questionResultDialogImage);
                 TextView text = (TextView)dialogView.findViewById(R.id.questionResultDialogText);
                 // The result dialog and the delayed task are set up only when both dialog views
                 // are found.
                 if (image != null && text != null) {
                         if (choiceRow.isCorrect()) {
                                 text.setText(getString(R.string.correct_em));
                                 image.setBackgroundResource(R.drawable.v_correct);
                         }
                         else {
                                 text.setText(getString(R.string.incorrect));
                                 image.setBackgroundResource(R.drawable.v_incorrect);
                         }
                         builder.setView(dialogView);
                         showingDialog = builder.create();
                         // Non-cancelable, so the dialog stays until questionDelayOver cancels it.
                         showingDialog.setCancelable(false);    
                         showingDialog = setDialogPosition(showingDialog);
                         showingDialog.show();
                         // Schedules questionDelayOver 400 ms later on the main thread; the dialog
                         // remains visible until then.
                         questionDelayHandler.postDelayed(questionDelayTask, 400);
                 }       
        	 }
         }
	}
     
     /**
      * Opens a cancelable settings dialog whose buttons lead to the text-size handlers and to the
      * explanation-preference dialog. Each button is wired only if it exists in the layout.
      */
     public void onQuestionSettingsClick(View v) {
         if(showingDialog != null && showingDialog.isShowing()){
                 showingDialog.cancel();
         }
         int[] anchorLocation={-1,-1};
         if(v != null){
        	 v.getLocationOnScreen(anchorLocation);
         }
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         View dialogView = inflater.inflate(R.layout.question_dialog, null);
         ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                         ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
         dialogView.setLayoutParams(layoutParams);
         Button textLarger = (Button) dialogView.findViewById(R.id.QuestionDialogLargerTextButton);
         if (textLarger != null) {
         	textLarger.setOnClickListener(new View.OnClickListener() {
 			     public void onClick(View v) {
 			    	onTextLargerButton(v);
 			     }
 			   });
         }
         Button textSmaller = (Button) dialogView.findViewById(R.id.QuestionDialogSmallerTextButton);
         if (textSmaller != null) {
         	textSmaller.setOnClickListener(new View.OnClickListener() {
 			     public void onClick(View v) {
 			    	onTextSmallerButton(v);
 			     }
 			   });
         }
         Button explanation = (Button) dialogView.findViewById(R.id.QuestionDialogExplanationButton);
         if (explanation != null) {
         	explanation.setOnClickListener(new View.OnClickListener() {
 			     public void onClick(View v) {
 			    	onExplanationButton(v);
 			     }
 			   });
         }
         builder.setView(dialogView);
         showingDialog = builder.create();
         showingDialog = setDialogPosition(showingDialog);
         showingDialog.setCancelable(true);
         showingDialog.show();
     }
     
     /**
      * Removes the title bar and offsets the window to x 1, y -200. Every caller assigns the new
      * dialog to showingDialog first and calls this before show(), because the window attributes
      * are read from that field.
      */
     private AlertDialog setDialogPosition(AlertDialog dialog){
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams WMLP = showingDialog.getWindow().getAttributes();
			WMLP.x = 1;
			WMLP.y = -200; //y position
    	 return dialog;
     }
     
     /**
      * Refreshes only the view currently in front, as tracked by explanationIsShowing.
      */
     protected void refreshQuestionTextSize(){
    	 if(!explanationIsShowing){
            this.questionParent.updateFontSize();
         }
         else {
            this.explanationParent.updateFontSize();
         }     
     }
     
     /**
      * A stored value of -2 is treated as unset and replaced by Constants.defaultTextSize. The
      * result is clamped to the min and max sizes, so a press at maxTextSize stores maxTextSize
      * again. The new size is saved, and then the visible view is redrawn.
      */
     protected void adjustTextSize(int amount){
    	 int textSize = MyApp.sharedPreferenceManager.getSharedPreferencesInt("login","preferredTextSize");
         if (textSize == -2) {
                 textSize = Constants.defaultTextSize;
         }
         textSize = textSize +  amount; 
         if (textSize < Constants.minTextSize) {
                 textSize = Constants.minTextSize;
         }
         if (textSize > Constants.maxTextSize) {
                 textSize = Constants.maxTextSize;
         }
         MyApp.sharedPreferenceManager.putSharedPreferencesInt("login","preferredTextSize", textSize);
         refreshQuestionTextSize();
     }
     
     public void onTextLargerButton(View v) {
         adjustTextSize(1);   
     }

     public void onTextSmallerButton(View v) {
         adjustTextSize(-1);   
     }
     
     /**
      * Shows a non-cancelable dialog with the explanation preference pre-checked. OK stores the
      * chosen option and closes the dialog. The dialog is built and shown only when the radio
      * group, all three buttons and the OK button are found.
      */
     protected void onExplanationButton(View v){
    	 if(showingDialog != null && showingDialog.isShowing()){
                 showingDialog.cancel();
         }
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         View dialogView = inflater.inflate(R.layout.explanation_dialog, null);
         ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                         ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
         dialogView.setLayoutParams(layoutParams);
         int explanationsPreference = MyApp.sharedPreferenceManager.getSharedPreferencesInt("login","explanationsPreference");
         explanationRadioGroup = (RadioGroup) dialogView.findViewById(R.id.ExplanationRadioGroup);
         RadioButton rbShowAlways = (RadioButton) dialogView.findViewById(R.id.explanationRadioButtonShowAlways);
         RadioButton rbShowIfIncorrect = (RadioButton) dialogView.findViewById(R.id.explanationRadioButtonShowIfIncorrect);
         RadioButton rbShowNever = (RadioButton) dialogView.findViewById(R.id.explanationRadioButtonShowNever);
         if (explanationRadioGroup != null && rbShowAlways != null && rbShowIfIncorrect != null && rbShowNever != null) {
                 if (explanationsPreference == Constants.explanationsShowAlways) {
                         rbShowAlways.setChecked(true);
                 }
                 else if (explanationsPreference == Constants.explanationsShowIfIncorrect) {
                         rbShowIfIncorrect.setChecked(true);
                 }
                 else if (explanationsPreference == Constants.explanationsShowNever) {
                 rbShowNever.setChecked(true);
                 }
                 builder.setTitle(getString(R.string.showExplanation));
                 Button okButton = (Button) dialogView.findViewById(R.id.explanationOKButton);
                 if (okButton != null) {
                     okButton.setText(getString(R.string.ok));
                     okButton.setOnClickListener(new View.OnClickListener() {
                             public void onClick(View v) {
                                 int checkedButton = explanationRadioGroup.getCheckedRadioButtonId();
                                 // -2 means no radio button is checked, in which case the stored
                                 // preference is left unchanged.
                                 int selection = -2;
                                 if (checkedButton == R.id.explanationRadioButtonShowAlways) {
                                         selection = Constants.explanationsShowAlways;
                                 }
                                 else if (checkedButton == R.id.explanationRadioButtonShowNever) {
                                         selection = Constants.explanationsShowNever;
                                 }
                                 else if (checkedButton == R.id.explanationRadioButtonShowIfIncorrect) {
                                         selection = Constants.explanationsShowIfIncorrect;
                                 }
                                 if (selection != -2) {
                                	 MyApp.sharedPreferenceManager.putSharedPreferencesInt("login","explanationsPreference", selection);
                                 }
                                 showingDialog.cancel();
                             }
                           });
                         builder.setView(dialogView);
                         showingDialog = builder.create();
                         showingDialog.setCancelable(false);    
                         showingDialog = setDialogPosition(showingDialog);
                         showingDialog.show();
                 }        
         }     	 
     }

     /**
      * Only a left swipe ("L") while an explanation is showing advances. The return value reports
      * whether the swipe was consumed.
      */
     protected boolean swipeTo(String direction){
         boolean result = false;
         if(explanationIsShowing && "L".equals(direction)){
        	 showNextQuestion();
        	 result = true;
         }
         return result;
    }
     
     /**
      * Both next handlers share showNextQuestion, so they end the topic the same way after the
      * last question.
      */
     public void onNextQuestionButton(View v) {
    	 showNextQuestion();
     }

     public void onExplanationNextButton(View v) {
        showNextQuestion();
     }
     
     /**
      * Closing counts as completion: the topic id is returned with RESULT_OK.
      */
     public void onQuestionCloseButton(View v) {
    	 topicCompleted();
     }

     /**
      * The tag only has to be a Question; the toggle applies to the question field. The toast
      * reflects the state before the toggle, for example "removed" when the question was starred.
      */
     public void onQuestionStarClick(View v) {
         if(v != null && (v.getTag() instanceof Question)){
        	 if(question.getStarred()){
        		 Toast.makeText(this, getString(R.string.removed), Toast.LENGTH_SHORT).show();
        	 }
        	 else{
        		 Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
        	 }
             question.setStarred(!question.getStarred());   
             // The toggled starred state is saved in the background by a GeneralTask, and an
             // SQLException is only logged.
             GeneralTask task = new GeneralTask() {
            	 private Question question;
            	 public GeneralTask setQuestion(Question question){
            		 this.question = question;
            		 return this;
            	 }
            	 public Object run() {
                     try {
                         question.save_as_user();
                     } catch (SQLException e) {
						MeldenorLog.Log(e);
					}
                     return true;
                }
             }.setQuestion(question);
             submitPriority(task);
         }
     }
     
     /**
      * Asks a yes/no question and saves the answer as a like or dislike for the question in the
      * view tag.
      */
     public void likeQuestion(View v){
    	if(v != null && (v.getTag() instanceof Question)){
			 DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	  setQuestionLike((Question) v.getTag(),true);
		        	  dialog.dismiss();
		          }
			 };
			 DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	  setQuestionLike((Question) v.getTag(),false);
		        	  dialog.dismiss();
		          }
			 };
			 show2WayDialog(getString(R.string.didYouEnjoyThisQuestionQM),getString(R.string.yes),getString(R.string.no),positiveListener,negativeListener);
    	}
     }
     
     /**
      * Saves on the calling thread, here the dialog's click callback. The like value stays set in
      * memory even if saving fails.
      */
     protected void setQuestionLike(Question q, boolean like){
    	 q.setLike(like);
         try {
			q.save_as_user();
		} catch (SQLException e) {
			MeldenorLog.Log(e);
		}    	 
     }
 	 
 	/**
 	 * Builds a share bundle with a fixed hashtag body and the topic name as subject, and passes it
 	 * to the inherited share method.
 	 */
 	public void shareQuestion(View v){
         Bundle b = new Bundle();
         final String message = "#meldenor";
         b.putString("msgBody:",message);
         b.putString("msgSubject:", this.topic.getName());
         share(b);
 	}
 	
     
    /**
     * The question is saved to currentQuestion because the chosen option arrives later in
     * meldenorDialogReturnedValue. Two options are offered: content issue and app issue.
     */
    public void flagQuestion(View v){
     	if(v != null && (v.getTag() instanceof Question)){
    		this.currentQuestion = (Question) v.getTag();
    		int[] dialogOptions = new int[]{
					R.string.flagDialogContentIssue,
					R.string.flagDialogAppIssue
    		};
			showMeldenorDialog(R.layout.meldenor_dialog, getString(R.string.flagDialogTitle), null, dialogOptions);
     	}
    }
    
    
    /**
     * Each option string id picks a support address resource. Ids not matched here go to the base
     * class.
     */
    @Override
    protected void meldenorDialogReturnedValue(int option) {
      	if(option == R.string.flagDialogContentIssue){
      		sendSupportEmail(R.string.meldenorContentSupportEmail,this.currentQuestion);
      	}
      	else if(option == R.string.flagDialogAppIssue){
      		sendSupportEmail(R.string.meldenorAppSupportEmail,this.currentQuestion);
      	}
      	else if(option == R.string.flagDialogOtherIssue){
      		sendSupportEmail(R.string.meldenorOtherSupportEmail,this.currentQuestion);
      	}
      	else{
      		super.meldenorDialogReturnedValue(option);
      	}
    }
  
    /**
     * The subject carries the question id, the topic name and a "v<versionName>a" label, or
     * "unknown" if the package info cannot be read.
     */
    protected void sendSupportEmail(int address,Question q){
  	  String version = "unknown";
  	  try {
			version = "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "a";
		} catch (PackageManager.NameNotFoundException e) {
			// version stays "unknown"
		}
		this.sendEmail(getString(address), "Flagged Question (" + q.getId() + ") in Topic (" + q.getTopic().getName() + ") " + version, getString(R.string.meldenorSupportEmailBody));     	  
    }

    /**
     * Back ends the topic through topicCompleted and returns true to mark the key as handled.
     */
    protected boolean backButtonHandled(KeyEvent event){
    	topicCompleted();
    	return true;
    }
    
  }
