/*
 * Base screen for ear-training exercises. It reads the exercise id from the launching intent, gets
 * a view model for that id, and turns the view model's state into button visibility, dialogs and
 * audio-player calls. onCreate registers the observers. initializeViews and createFragment both
 * need a layout that holds the repeat, next, backup, container and results_container ids.
 * handleAudioPlayerState routes each AudioDataState request to a player that it creates lazily,
 * and button clicks are ignored while that player reports it is playing.
 */
package com.fenreria.francisco.eargym.views

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import app.callbacks.ActivityAnswerCallback
import app.callbacks.AudioPlayer
import app.callbacks.TutorialListener
import app.exercise.ActivityCatalog
import app.exercise.AudioDataState
import com.fenreria.francisco.eargym.AppConstants.Companion.SoundPlayerState
import com.fenreria.francisco.eargym.BaseActivity
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.audio.RhythmPlayer
import com.fenreria.francisco.eargym.audio.DefaultAudioPlayer
import com.fenreria.francisco.eargym.dialogs.RhythmMenuDialog
import com.fenreria.francisco.eargym.model.apis.CompetitionManager
import com.fenreria.francisco.eargym.model.apis.TutorialSequences
import com.fenreria.francisco.eargym.utils.AppLog
import com.fenreria.francisco.eargym.utils.Utilities
import com.fenreria.francisco.eargym.viewmodels.SoundActivityViewModel
import com.fenreria.francisco.eargym.viewmodels.EarGymViewModelFactory
import com.fenreria.francisco.eargym.views.dialogsViews.ConfigurationDialog
import com.fenreria.francisco.eargym.views.dialogsViews.ExitDialog
import io.github.inflationx.viewpump.ViewPumpContextWrapper

open class BaseDefaultActivityView : BaseActivity(), TutorialListener {
    /**
     * Null until the first handleAudioPlayerState call, a STATE_INITIALIZE request or the public
     * setter. While it is null, isButtonPressAllowed lets every press through and tempo changes
     * are not applied.
     */
    private var audioPlayer: AudioPlayer? = null
    lateinit var activityViewModel: SoundActivityViewModel
    var repeat: Button? = null
    var next: Button? = null
    var playBackup: Button? = null
    var remove:Button? = null
    /**
     * Stays -1 until onCreate reads it from the intent extras.
     */
    var activityId: Int = -1
    /**
     * Holds the dialog only from when it is shown until the next configuration emission sets it
     * back to null.
     */
    var configurationDialog: ConfigurationDialog? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      val extras = intent.extras
      Utilities.lockOrientation(this)
      // The !! throws if the activity was started without extras. getInt returns 0 when the key is
      // absent.
      activityId = extras!!.getInt("activity_type")
      AppLog.debug("Activity id <$activityId>")
      // The cast throws ClassCastException if the factory returns some other view model type for
      // this id.
      activityViewModel = EarGymViewModelFactory.obtainViewModel(this, activityId) as SoundActivityViewModel
      activityViewModel.onCreatedCalled(activityId, extras)
      // Only id 60 initializes RhythmPlayer. The options handler treats the same id specially by
      // showing the rhythm menu.
      if (activityId == 60) RhythmPlayer.initialize(this)

      // Configurable exercises open the configuration dialog right away, before any interaction.
      if (ActivityCatalog.isConfigurableActivity(activityId)) {    // Forced dialog
        configurationDialog = ConfigurationDialog()
        configurationDialog!!.showDialog(supportFragmentManager)
      }

      // Each emission pushes the tempo to an existing player. When a tutorial is requested, the
      // views are hidden until tutorialFinished makes them visible again.
      activityViewModel.configuration.observe(this) { configuration ->
        audioPlayer?.setMelodicDelay(configuration.tempo)
        if (configuration.shouldShowTutorial) {
          AppLog.debug("Triggering tutorial")
          changeViewsVisibility(View.INVISIBLE)
          TutorialSequences.getTutorialSequence(activityId, this).start()
        }
        configurationDialog = null
      }

      activityViewModel.playWrongButtonActivator.observe(this) {
        // For singing activities only a true value is applied, so false never hides the backup
        // button there. For example, a singing activity receiving false causes no change, while a
        // non-singing one receiving false makes the button invisible.
        if (!ActivityCatalog.isSingingActivity(activityId) || it) {
          playBackup?.setVisibility(if (it) View.VISIBLE else View.INVISIBLE)
        }
      }

    }

      /**
       * Must run after the content view is set, or repeat!! throws. Repeat starts disabled and is
       * enabled by the first next press, so there is a question to repeat.
       */
      fun initializeViews()
      {
          repeat = findViewById(R.id.repeat);
          repeat!!.setEnabled(false);
          repeat?.setOnClickListener({
            if (isButtonPressAllowed()) activityViewModel.onRepeatCalled()
          });

          next = findViewById(R.id.next);
          next?.setOnClickListener({
            if (isButtonPressAllowed()){
              if (!ActivityCatalog.isSingingActivity(activityId))
                playBackup?.setVisibility(View.INVISIBLE)
              activityViewModel.onNextCalled();
              repeat!!.setEnabled(true);
            }
          });

          playBackup = findViewById(R.id.backup);
          playBackup?.setOnClickListener({
            if (isButtonPressAllowed())
              activityViewModel.onPlayBackup()
          });

          // The trash button is shown and wired only for activities that ActivityCatalog lists as
          // having one.
          if (ActivityCatalog.hasTrashIcon(activityId))
          {
              remove =findViewById(R.id.trash)
              remove?.visibility = View.VISIBLE;
              remove?.setOnClickListener({activityViewModel.onRemove()})
          }
      }

    /**
     * Toggles next, repeat and both fragment containers. The backup and trash buttons keep their
     * current visibility.
     */
    private fun changeViewsVisibility(visibility: Int) {
      next?.visibility = visibility
      repeat?.visibility = visibility
      findViewById<View>(R.id.container)?.visibility = visibility
      findViewById<View>(R.id.results_container)?.visibility = visibility
    }

    override fun tutorialFinished() {
      changeViewsVisibility(View.VISIBLE)
    }

    /**
     * Adds the fragments only on a fresh start, because after recreation the fragment manager
     * restores them itself. commitNow makes each replacement take effect before the call returns.
     */
    fun createFragment(savedInstanceState: Bundle?)
    {
            if(savedInstanceState == null){
                supportFragmentManager.beginTransaction().replace(R.id.container,
                        EarGymFragmentFactory.getAnswersFragment(activityId))
                        .commitNow();

                supportFragmentManager.beginTransaction().replace(R.id.results_container,
                        EarGymFragmentFactory.getResultFragment(activityId)).commitNow();
            }
    }

    /**
     * Returns false only when a player exists and is currently playing.
     */
    open fun isButtonPressAllowed():Boolean
    {
        if (audioPlayer != null)
        {
            if (audioPlayer!!.isPlaying)
            {
                AppLog.debug("audio player is busy")
                return false
            }
        }
        return true
    }

    /**
     * Configuration reopens the dialog. For id 60 it also shows the rhythm menu, disables repeat
     * and hides backup until the next question. Exit goes through onBackPressed, so the exit
     * dialog is shown.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean  = when(item.itemId){
      R.id.configuration->{
        configurationDialog = ConfigurationDialog()
        configurationDialog!!.showDialog(supportFragmentManager)
        if (activityId == 60){
          RhythmMenuDialog.showRhythmMenu(activityId, this, supportFragmentManager)
          repeat!!.setEnabled(false)
          playBackup?.setVisibility(View.INVISIBLE)
        }
        true
      }
      R.id.exit->{
        onBackPressed()
        true
      }
      else->super.onOptionsItemSelected(item)
    }

    /**
     * When no player exists yet, the request only creates one and is then dropped, so its notes
     * are neither saved nor played.
     */
    fun handleAudioPlayerState(audioDataState: AudioDataState) {
      AppLog.debug("Received state <${audioDataState.soundPlayerStateRequest}>")
      if (audioPlayer == null) {
        AppLog.debug("audioPlayer not initialized")
        setAudioPlayer()
        return
      }
      // The busy check is skipped for chord-progression requests and for ids 2 and 25. Otherwise a
      // STATE_PLAY or STATE_SAVE_IDS_AND_PLAY request arriving while audio plays is ignored. For
      // example, id 5 sending STATE_PLAY mid-playback is dropped, while id 2 sending the same
      // request restarts playback.
      if (audioDataState.soundPlayerStateRequest != SoundPlayerState.STATE_SAVE_IDS_AND_PLAY_CHORD_PROGRESSION)
        if (activityId != 2 && activityId != 25)
          if (audioPlayer!!.isPlaying && (audioDataState.soundPlayerStateRequest == SoundPlayerState.STATE_PLAY ||
                  audioDataState.soundPlayerStateRequest == SoundPlayerState.STATE_SAVE_IDS_AND_PLAY)) {
            AppLog.debug("audioPlayer is busy!")
            return
          }

      when (audioDataState.soundPlayerStateRequest) {
        // PREPARE and SAVE_IDS perform the same call. notesIdsArray must be non-null for every
        // request that saves ids.
        SoundPlayerState.STATE_PREPARE -> audioPlayer!!.setVariablesByID(audioDataState.notesIdsArray!!,
                audioDataState.notesIdsSaveLocation)
        SoundPlayerState.STATE_PLAY_FIRST_NOTE -> audioPlayer!!.playFirstNote(audioDataState.notesIdsSaveLocation)
        SoundPlayerState.STATE_SAVE_IDS -> audioPlayer!!.setVariablesByID(audioDataState.notesIdsArray!!,
                audioDataState.notesIdsSaveLocation)
        SoundPlayerState.STATE_PLAY_CORRECT -> {
          audioPlayer!!.playCorrect()
          if (!ActivityCatalog.isSingingActivity(activityId))
            playBackup?.setVisibility(View.INVISIBLE)
        }
        SoundPlayerState.STATE_SAVE_IDS_AND_PLAY -> {
          audioPlayer!!.setVariablesByID(audioDataState.notesIdsArray!!,
                  audioDataState.notesIdsSaveLocation)
          audioPlayer!!.play(audioDataState.notesIdsSaveLocation, audioDataState.type)
        }
        SoundPlayerState.STATE_INITIALIZE ->setAudioPlayer()
        SoundPlayerState.STATE_PLAY -> audioPlayer!!.play(audioDataState.notesIdsSaveLocation, audioDataState.type)

        SoundPlayerState.STATE_SAVE_IDS_AND_PLAY_CHORD_PROGRESSION -> {
          audioPlayer!!.setVariablesByID(audioDataState.notesIdsArray!!,
                  audioDataState.notesIdsSaveLocation)
          audioPlayer!!.play(audioDataState.notesIdsSaveLocation, audioDataState.type)
        }

        SoundPlayerState.STATE_PLAY_CUSTOM_NOTE -> audioPlayer!!.playSingleNote(audioDataState.customNote)
        SoundPlayerState.STATE_PLAY_CUSTOM_CHORD -> audioPlayer!!.playCustomChord(audioDataState.customChord)
        // Lock and unlock use safe calls, although the null-player case has already returned
        // above.
        SoundPlayerState.STATE_LOCK -> audioPlayer?.lockAudioPlayer()
        SoundPlayerState.STATE_UNLOCK -> audioPlayer?.unlockAudioPlayer()
        else -> {
        }
      }
    }

    /**
     * The menu is inflated only when the activity implements ActivityAnswerCallback and is not a
     * competition activity.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflator = menuInflater;
        if (this is ActivityAnswerCallback)
        {
          if (!ActivityCatalog.isCompetitionActivity(activityId))
                inflator.inflate(R.menu.simple_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back never finishes the activity directly. It shows the exit dialog for this id instead.
     */
    override fun onBackPressed() {
        val dialog = ExitDialog.newInstance(activityId)
        dialog.showDialog(supportFragmentManager)
    }

    /**
     * Assigns the given player as is, replacing the current reference.
     */
    fun setAudioPlayer(audioPlayer: DefaultAudioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    private fun setAudioPlayer() {
      this.audioPlayer = DefaultAudioPlayer(this)
    }


    /**
     * Notifies the view model, closes any competition dialog, then destroys and clears the player
     * so no later call reaches it.
     */
    override fun onDestroy() {
        super.onDestroy()
        activityViewModel.onDestroyCalled()
        CompetitionManager.closeDialog()
        audioPlayer?.destroy();
        audioPlayer = null


       configurationDialog = null;
    }


}
