package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Tutorial

import androidx.fragment.app.Fragment
import mil.beltavel.mcfp.mymilitaryonesource.R

/** Tutorial page 1: what's new. */
class Intro1Fragment : Fragment(R.layout.fragment_intro1)

/** Tutorial page 2: this is the app. */
class Intro2Fragment : Fragment(R.layout.fragment_intro2)

/** Tutorial page 3: easy to navigate. */
class Intro3Fragment : Fragment(R.layout.fragment_intro3)

/** Tutorial page 4: your privacy matters. */
class Intro4Fragment : Fragment(R.layout.fragment_intro4)
