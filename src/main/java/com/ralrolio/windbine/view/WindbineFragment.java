/*
 * Base for the two mode screens. Subclasses redraw themselves from a Device through updateView and
 * report whether they are visible through isShow.
 */
package com.ralrolio.windbine.view;

import android.support.v4.app.Fragment;

import com.ralrolio.windbine.module.Device;

public abstract class WindbineFragment extends Fragment {
    private static WindbineFragment simpleFragment=null;
    private static WindbineFragment advanceFragment=null;

    /**
     * Position 0 gives the simple screen and 1 the advanced one; each is created on first request
     * and then kept in a static field, so later calls return the same instance. Any other position
     * returns null.
     */
    public static WindbineFragment getFragment(int postion){
        WindbineFragment fragment;
        switch (postion){
            case 0:
                if(simpleFragment==null){
                    simpleFragment= new SampleModeFragment();
                }
                fragment = simpleFragment;
                break;

            case 1:
                if(advanceFragment==null){
                     advanceFragment = new AdvanceModeFragment();
                }
                fragment = advanceFragment;
                break;

            default:
                fragment = null;
                break;
        }

        return fragment;
    }




    public abstract void updateView(Device device);
    public abstract boolean isShow();
}
