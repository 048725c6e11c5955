/*
 * Score entry for a competition ranking, filled by Firebase reflection or built by hand, and
 * sorted by descending points.
 */
package com.fenreria.francisco.eargym.model.database.firebase

import androidx.annotation.Keep

@Keep
class CompetitionScore: Comparable<CompetitionScore> {
    var points: Int = 0
    /**
     * Stays 0 until a ranking pass assigns it.
     */
    var rank:Int = 0

    var name = ""
    var email = ""


    // Firebase uses reflection to map database entries to this class. This requires a default
    // no-argument constructor, so provide one:
    constructor(){
    }

    /**
     * Copies name, points and email but not rank, so the copy starts with rank 0.
     */
    constructor(top:CompetitionScore){
        this.name = top.name
        this.points = top.points
        this.email = top.email
    }

    constructor(name:String,points:Int,email:String){
        this.name = name
        this.points = points
        this.email = email
    }

    constructor(name:String,points:Int,email:String,rank:Int){
        this.name = name
        this.points = points
        this.email = email
        this.rank = rank
    }

    override fun toString():String {
        return "[" + this.rank + " " + name + " | " + points + " | " + email + "]\n"
    }

    /**
     * Subtracting this from other gives descending order: this at 10 and other at 30 returns 20,
     * so this sorts after other.
     */
    override fun compareTo(other: CompetitionScore): Int {
        return other.points - this.points
    }
}
