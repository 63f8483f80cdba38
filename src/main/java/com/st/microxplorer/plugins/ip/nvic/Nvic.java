/*
 * Supplies the NVIC plugin's interrupt UI in two forms: a tabbed dialog when the plugin's own ip
 * is an NVICService, and per-peripheral interrupt panels served to others through the provider
 * registered under "NVIC". Per-IP panels are cached in a map when getCommonComponent creates them.
 * Later property-change and action calls look up that cache, so they do nothing for an IP without
 * a cached panel. State strings report error and configuration status either for the whole NVIC or
 * for one instance.
 */
package com.st.microxplorer.plugins.ip.nvic;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.NVICService;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.util.ActionDoneListener;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;

/**
 * public class to geenrate peripheral plugin
 *
 */
@SuppressWarnings("serial")
public class Nvic extends IPUIPlugin implements CommonComponentProvider,ActionDoneListener{
  
  /**
   * Filled only by getCommonComponent; a repeated call for the same IP replaces the earlier panel,
   * so later lookups reach the newest one.
   */
  private HashMap<IP, NvicIntPanel> panels = new HashMap<IP, NvicIntPanel>();
  private NvicTabbedPanel tabs=null;

  public Nvic() {
    super();
    CommonComponent.addProvider("NVIC", this);
  }

  public  Component getUI() {
    if (ip instanceof NVICService) {
      NVICService nvic = (NVICService) ip;
      tabs = new NvicTabbedPanel(this,super.getParent(),nvic);
      // The parent must be a Dialog, otherwise this cast throws ClassCastException.
      Dialog clDialog=(Dialog)getParent();
      clDialog.setResizable(true);
      clDialog.setMinimumSize(tabs.getMinimumSize());
      clDialog.addWindowListener(new WindowListener() {

        @Override
        public void windowOpened(WindowEvent e) {
        }

        @Override
        public void windowClosing(WindowEvent e) {
          // Closing the window discards the tabbed panel's pending edits; clearing tabs keeps a
          // repeated closing event from cancelling twice.
          if (tabs!=null) {
            tabs.cancel();
            tabs=null;
          }
         }

        @Override
        public void windowClosed(WindowEvent e) {
        }

        @Override
        public void windowIconified(WindowEvent e) {
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
        }

        @Override
        public void windowActivated(WindowEvent e) {
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
          
        }});
      return tabs;
    } else {
      // A plugin whose ip is not an NVICService has no UI of its own.
      return null;
    }
  }

  @Override
  public Component getCommonComponent(IP ip) {
    // Any exception here yields null, the same answer as an IP whose interrupt is unsupported.
    try {
      
     NVICService nvic = ip.getNVICService();
     if (! nvic.isInterruptSupported(ip.getInstanceName())) {
        return null;
      }
      
      NvicIntPanel panel =  new NvicIntPanel(ip.getInstanceName(),nvic);
      panels.put(ip,panel);  
      return panel;
    } catch (Exception e) {
      return null;
    }
  }
  
  @Override
  public Component getCommonComponentPropertyChangeFirer(IP ip) {
    NvicIntPanel panel = panels.get(ip);
    if (panel != null) {
      return panel.nvicTableInterrupts;
    }
    return null;
  }

  @Override
  public ActionDoneListener getActionDoneListener() {
    return this;
  }

  @Override
  public void done(Object action,IP ip) {
    NvicIntPanel panel = panels.get(ip);
    if (panel != null) {
    // Actions other than the four constants are ignored.
    if (action.equals(ActionDoneListener.CANCEL)) {
      panel.cancel();
    } else if (action.equals(ActionDoneListener.APPLY)) {
      panel.apply();
    } else if (action.equals(ActionDoneListener.OK)) {
      panel.ok();
    }  else if (action.equals(ActionDoneListener.UPDATE)) {
      panel.update();
    }
    }
  }
   
  @Override
  public String getConfigurationState() {
    // A null IP selects the plugin's own ip and the whole-NVIC status.
    return getCommonComponentState(null);
  }
  
  @Override
  public String getCommonComponentState(IP curip) {
   
    NVICService nvic;
    if (curip ==  null) {
      if (ip instanceof NVICService) {
        nvic = (NVICService) ip;
      } else {
        return "NOT_USED";
      }
      // Error is tested first, so an NVIC that is both in error and unconfigured reports "Error".
      if (nvic.isNVICError(null)) {
        return "Error";
      }
      
      if (!nvic.isNVICConfigured(null)) {
        return "NOT_CONFIGURED";
      }
      
      return "CONFIGURED";
    } else {
     
      // The per-instance branch never reports NOT_CONFIGURED, only "Error" or "CONFIGURED".
      nvic = curip.getNVICService();
      
      if (nvic.isNVICError(curip.getInstanceName())) {
        return "Error";
      }
      
      return "CONFIGURED";
    }
   
  }

  @Override
  public boolean isCommonComponentSupported(IP curip) {
    // Unlike getCommonComponent, this check does not catch exceptions.
    if (curip.getNVICService().isInterruptSupported(curip.getInstanceName())) {
      return true;
    }
    return false;
  }

}
