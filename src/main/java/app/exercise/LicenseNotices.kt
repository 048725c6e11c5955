package app.exercise

import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20
import de.psdev.licensesdialog.licenses.MITLicense

import de.psdev.licensesdialog.model.Notice
import de.psdev.licensesdialog.model.Notices

object LicenseNotices {
    /**
     * Assigned only in the init block; getNotices hands out this instance itself, so changes made
     * through it are seen by every later caller.
     */
    private val notices: Notices

    /**
     * Runs on first access to the object, so the notices keep the order in which they are added
     * here.
     */
    init {
        notices = Notices()
        notices.addNotice(Notice("Vexflow", "jordan.avery@mail.example http://www.vexflow.com", "Copyright (c) Jordan Avery 2010", MITLicense()))
        notices.addNotice(Notice("TapTargetView", "https://github.com/KeepSafe/TapTargetView", "Copyright (c) 2016 Keepsafe Software Inc.", ApacheSoftwareLicense20()))
        notices.addNotice(Notice("Calligraphy", "https://github.com/chrisjenx/Calligraphy", "Copyright 2013 Sam Carter", ApacheSoftwareLicense20()))
        notices.addNotice(Notice("PagerSlidingTabStrip", "https://github.com/astuetz/PagerSlidingTabStrip", "Copyright 2013 Robin Hale", ApacheSoftwareLicense20()))
        notices.addNotice(Notice("KenBurnsView", "https://github.com/flavioarfaria/KenBurnsView", "Copyright 2014 Casey Moore", ApacheSoftwareLicense20()))
        notices.addNotice(Notice("ParallaxScroll", "https://github.com/nirhart/ParallaxScroll", "Copyright (c) 2014 Taylor Quinn", MITLicense()))
        notices.addNotice(Notice("Glide", "https://github.com/bumptech/glide",
                "Copyright 2012 Morgan Ellis Copyright 2011 The Android Open Source Project", ApacheSoftwareLicense20()))
        notices.addNotice(Notice("Easy rating dialog", "https://github.com/fernandodev/easy-rating-dialog", "Copyright Jamie Brooks", ApacheSoftwareLicense20()))
        notices.addNotice(Notice("Piano View", "https://github.com/ParadiseHell/PianoView", "Copyright 2016 Lee Parker", ApacheSoftwareLicense20()))
    }

    fun getNotices(): Notices {
        return notices
    }
}
