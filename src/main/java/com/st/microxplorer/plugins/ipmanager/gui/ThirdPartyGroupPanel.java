/*
 * Builds a panel with a "Software Packs" title row above a row of buttons, one for each listed IP
 * that is a ThirdPartySw with at least one checked mode. The constructor stores the IP names and
 * width, sets a vertical layout and border, then calls createPanel, which fills both rows. The
 * buttons are kept in ipBtnList and exposed through getIpBtnList.
 */
package com.st.microxplorer.plugins.ipmanager.gui;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.stobjects.STDiagramButton;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * Third-party specific panel of the ip manager panel
 *
 */
public class ThirdPartyGroupPanel extends GroupPanel {

  /* Maximal number of button per column */
  @SuppressWarnings("unused")
  private final int MAX_BUTTON_NUMBER_PER_COLUMN = 10;

  private JLabel groupNameLabel;

  /** List of Helpers Buttons for Ips */
  private List<STDiagramButton> ipBtnList = new ArrayList<STDiagramButton>();

  /** List of 3rd Packs Ips names */
  private List<String> ipList;

  /** Group Name */
  private String groupName = "Software Packs";

  /** GroupNamePanel font */
  private Font groupNamePanelFont = STFonts.getFONT_SMALL_BOLD();

  /** Panel Height and Width */
  private int panelHeight, panelWidth;

  /** Space between top border and first button */
  private int firstBtnHeightEnclosure;

  /** Button Height Enclosure */
  private int btnHeightEnclosure = STGuiConst.resizeInt(10);

  /** Button Width Enclosure */
  private int btnWidthEnclosure = STGuiConst.resizeInt(20);

  /** Button Height */
  private int btnHeight = STGuiConst.resizeInt(35);

  /** Button Width */
  private int btnWidth = STGuiConst.resizeInt(110);

  /**
   * @wbp.parser.constructor
   **/
  public ThirdPartyGroupPanel(List<String> ips, int width, String type, int nbG, Dimension dim) {
    super(type, dim, nbG);
    this.ipList = ips;
    this.panelWidth = width;
    // Y_AXIS stacks the title panel above the button panel, in the order createPanel adds them.
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.setBorder(BorderFactory.createLineBorder(STGraphicChart.getDarkGreyBackgroundColor(), 1, false));

    // Must run after ipList is assigned, because createPanel iterates it.
    createPanel();
  }

  private void createPanel() {
    setOpaque(true);


    /* Group Name Panel */
    JPanel groupNamePanel = new JPanel();
    JLabel groupNameLabel = new JLabel(this.groupName);
    groupNameLabel.setFont(groupNamePanelFont);
    groupNameLabel.setForeground(STGraphicChart.getBlackFontColor());

    groupNamePanel.setBackground(STGraphicChart.getWhiteBackgroundColor());
    groupNamePanel.setLayout(new FlowLayout());
    groupNamePanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

    groupNamePanel.add(groupNameLabel);
    // Keeps the panel's current preferred width and fixes only the title row's height.
    groupNamePanel.setPreferredSize(new Dimension(getPreferredSize().width, STGuiConst.resizeInt(36)));

    this.add(groupNamePanel);

    /* Helpers Panel */
    JPanel pan = new JPanel();
    // The width of ten 'B' characters in the panel font plus scaled padding sets a floor for
    // button width. For example, text 70 wide plus padding 60 gives 130, which replaces a base
    // width of 110.
    int w = pan.getFontMetrics(pan.getFont()).stringWidth("BBBBBBBBBB") + STGuiConst.resizeInt(60);
    btnWidth = Math.max(btnWidth, w);


    /* Add buttons */
    for (String ip : ipList) {
      // Only a ThirdPartySw can set this flag, so any other IP name never gets a button.
      boolean modeChecked = false;
      String name;
      String toolTip;
      if (MxSystem.getMxMcu().getIP(ip) instanceof ThirdPartySw) {
        ThirdPartySw sw = (ThirdPartySw) MxSystem.getMxMcu().getIP(ip);
        List<String> allModeSet = sw.getAllModesNameSet();
        for (String modeSet : allModeSet) {
          // One checked mode is enough, so the scan stops at the first one found.
          if (sw.isChecked(modeSet)) {
            modeChecked = true;
            break;
          }
        }
        name = (sw).getPackName();
        toolTip = (sw).getDescription();
      } else {
        name = ip;
        toolTip = "";
      }
      if (modeChecked) {
        STDiagramButton btn = new STDiagramButton(name);
        // The button shows the pack name, but its component name keeps the IP key, so users of
        // getIpBtnList can map a button back to its IP.
        btn.setName(ip);
        btn.setToolTipText(toolTip);

        btn.setPreferredSize(new Dimension(btnWidth, btnHeight));
        btn.setMargin(new Insets(1, 2, 1, 2));
        pan.add(btn);
        ipBtnList.add(btn);
      }
    }

    // The button row and the whole panel get fixed scaled heights of 45 and 83, so buttons that do
    // not fit in one row are not given more height.
    add(pan);
    /* helpers panel */
    pan.setPreferredSize(new Dimension(getPreferredSize().width, STGuiConst.resizeInt(45)));

    /* set panel preferred size */

    setPreferredSize(new Dimension(getPreferredSize().width, STGuiConst.resizeInt(83)));
  }

  /**
   * 
   * Get the list of ip Helper buttons
   * 
   */
  @Override
  public List<STDiagramButton> getIpBtnList() {
    // Returns the field itself, so callers see and share the same list.
    return ipBtnList;
  }


}
