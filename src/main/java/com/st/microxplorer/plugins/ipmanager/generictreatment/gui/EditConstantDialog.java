/*
 * Shows a modal dialog where the user enters or edits a user constant (a name and a value) or, in
 * IP-handle mode, only a name, and ticks the contexts it belongs to. The constructor builds the
 * form from a values vector that holds the name, then the value, then the selected context names.
 * setVisible blocks until OK or Cancel disposes the dialog, after which the caller reads
 * getaddFlag, the text fields and getContextList. On OK the input is checked in a fixed order
 * against the existing constantList, and only an entry that passes every check closes the dialog
 * with a flag set.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.util.UserConstant;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * BORDERSIZE and constantColumnNames, read here without qualification, are constants inherited
 * from UserConstantsInterface.
 */
public class EditConstantDialog extends JDialog implements UserConstantsInterface {
    static final Logger log = LogManager.getLogger(EditConstantDialog.class.getName());

    private static final long serialVersionUID = 5324460769156556677L;
    protected JButton btnOK;
    protected JButton btnCancel;
    protected JPanel choicesPanel;
    /**
     * Set to true on OK when the name is not yet a key in constantList, and reset to false by
     * Cancel, so callers can tell "add" apart from "closed".
     */
    protected boolean addFlag = false ;
    /**
     * Set instead of addFlag when the name already exists but none of its ticked contexts clash
     * with the existing constant.
     */
    protected boolean modifyFlag = false ;
    private String previousName ="" ;
    private String previousValue ="" ;
    /**
     * Holds the value text shown initially; it stays empty in IP-handle mode because element 1 of
     * the values vector is never read there.
     */
    private String columnValueName ="" ;
    private JTextField constantName ;
    private JTextField constantValue ;
    /**
     * Holds the contexts passed in; when there is more than one, context check boxes are shown and
     * context checks apply.
     */
    private ArrayList<Context> userConstListContext ;
    /**
     * After OK with several contexts this holds one entry per check box, in check-box order: the
     * context's short name if ticked, otherwise a single space.
     */
    private ArrayList<String> userConstListContextName ;
    private ArrayList<JCheckBox> contextCBList ;
    /**
     * Regex that matches any character other than underscore, ASCII letter or digit; NameVerifier
     * turns each match into a space and then rejects names that contain a space.
     */
    protected String allowedCharacters ="[^_a-zA-Z0-9]";
    private Window parent;
    private Map<String, UserConstantParam> constantList;
    private Map<String, String> constants;
    private Double ret;
    private String calculateValue;
    /**
     * The 32 reserved words of C; isCKeyword compares the trimmed name against them exactly, so
     * case matters ("Int" is accepted).
     */
    private static final String[] keywords =
    {
        "auto", "break", "case", "char", "const", "continue", "default", "do",
        "double", "else", "enum", "extern", "float", "for", "goto", "if", "int",
        "long", "register", "return", "short", "signed", "sizeof", "static",
        "struct", "switch", "typedef", "union", "unsigned", "void", "volatile",
        "while"
    };

    /**
     * Because the dialog is application-modal, setVisible(true) at the end does not return until
     * dispose() runs, so the constructor returns only after the user has pressed OK, pressed
     * Cancel or closed the window.
     */
    public EditConstantDialog(Window parent, Vector<Object> values, ArrayList<Context> listContexts, Map<String, UserConstantParam> constantList,Boolean isIpHandle) {
        super(parent, "User Constants", ModalityType.APPLICATION_MODAL);
        this.parent = parent;
        this.constantList = constantList;
        userConstListContext = listContexts ;
        contextCBList = new ArrayList<JCheckBox>() ;
        userConstListContextName = new ArrayList<String>() ;
        // With a single context the list starts empty, and the OK listener leaves it empty; the
        // duplicate-name check relies on this to tell the single-context case apart.
        if (listContexts.size()>1){
            for (Context c : listContexts) {
                userConstListContextName.add(c.getShortName());
            }
         }
        // NO_EXCLUDE lets the modal dialog block input to the parent window as well.
        parent.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
        pack();
        buildPanel(values, isIpHandle);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        pack();
        setLocationRelativeTo(parent);
        setResizable(false);
        setVisible(true);
    }

    protected void buildPanel(Vector<Object> values, Boolean isIpHandle) {
        setLayout(new BorderLayout());

        buildChoicesPanel(values, isIpHandle);
        add(choicesPanel, BorderLayout.CENTER);

        // add OK / Cancel buttons
        JPanel panelButtons = new JPanel();
        btnOK = new JButton("OK");
        btnOK.addActionListener(listenerForOK);
        btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(listenerForCancel);
        panelButtons.add(btnOK);
        panelButtons.add(btnCancel);
        add(panelButtons, BorderLayout.SOUTH);


    }

    protected ActionListener listenerForCancel= new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            addFlag = false ;
            dispose();
        }
    };

    /**
     * The checks run in this order and stop at the first failure, which shows an error and leaves
     * the dialog open: empty fields, value syntax, name syntax, C keyword, no ticked context, then
     * name uniqueness.
     */
    protected ActionListener listenerForOK = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            String textToDisplay = "" ;
            String title ="";
            String errorValue ="Value is not valid!";
            String errorName ="Name is not valid!";
            ValueVerifier inpuVerifierValue = new ValueVerifier();

            NameVerifier  inpuVerifierName = new NameVerifier();
            // Rebuilds the context list from the current check-box states, so anything added while
            // the panel was built is discarded.
            if (userConstListContext.size()>1){
                userConstListContextName.clear();
                for (JCheckBox jcb : contextCBList) {
                    if(jcb.isSelected()){
                        userConstListContextName.add(jcb.getText());
                    }else{
                        userConstListContextName.add(" ");
                    }
                }
            }
            // In IP-handle mode constantValue is null, so only the name has to be filled in.
            if (constantName.getText().isEmpty() || (constantValue != null)&& constantValue.getText().isEmpty()){
               textToDisplay = "You should fill all the fields! " ;
               title ="User Constant Error";
               JOptionPane.showMessageDialog(parent, textToDisplay, title, JOptionPane.ERROR_MESSAGE);
            }else if (constantValue !=null && !inpuVerifierValue.verify(constantValue)){
                    JOptionPane.showMessageDialog(parent, errorValue,"Constant Value Error", JOptionPane.ERROR_MESSAGE);
            }else if (!inpuVerifierName.verify(constantName)){
                JOptionPane.showMessageDialog(parent, errorName,"Constant Name Error", JOptionPane.ERROR_MESSAGE);
            }else if(isCKeyword(constantName.getText().trim())){
                JOptionPane.showMessageDialog(parent, "This Constant Name is a Keyword in C!","Constant Name Error", JOptionPane.ERROR_MESSAGE);
            }else if (noContextSelected()){
                JOptionPane.showMessageDialog(parent, "At least one context has to be assigned to this constant","Context selection Error", JOptionPane.ERROR_MESSAGE);
            }else if (!isUniqueNameConstant(constantName.getText().trim(), constantList)) {
                // An empty list means there is only a single context, where any repeated name is a
                // duplicate.
                if (userConstListContextName.isEmpty()){
                textToDisplay = "The constant name is already defined! Please try with another constant name.";
                title = "Name Constant duplicated";
                JOptionPane.showMessageDialog(parent, textToDisplay, title, JOptionPane.ERROR_MESSAGE);
              }else if (!isUniqueNameandContextConstant(constantName.getText().trim(),userConstListContextName, constantList)){
                textToDisplay = "The constant name associated to this context is already defined! Please try with another constant name.";
                title = "Name Constant duplicated";
                JOptionPane.showMessageDialog(parent, textToDisplay, title, JOptionPane.ERROR_MESSAGE);
            }else {modifyFlag = true;
                 dispose();}

            } else {
                // Reached only when the name is new; the caller then reads the fields and the
                // context list.
                addFlag = true ;
                dispose();
            }

        }
    };
    /**
     * The values vector is read as index 0 = name, index 1 = value (ignored in IP-handle mode),
     * and index 2 onward = context short names to tick in advance.
     */
    protected void buildChoicesPanel(Vector<Object> values, Boolean isIpHandle) {
        choicesPanel = new JPanel();
        choicesPanel.setBorder(BorderFactory.createEmptyBorder(BORDERSIZE, BORDERSIZE, 0, BORDERSIZE));

        previousName = (String) values.elementAt(0);
        constantName = new JTextField(previousName);

        if (!isIpHandle){
            // The grid has one row more than the IP-handle layout below, to hold the extra value
            // row.
            choicesPanel.setLayout(new GridLayout(userConstListContext.size()+1, 2));
            JLabel nameLabel = new JLabel(constantColumnNames[0]);
            JLabel constantValueLabel = new JLabel(constantColumnNames[1]);
            columnValueName = (String) values.elementAt(1);
            constantValue = new JTextField(columnValueName);

            choicesPanel.add(nameLabel);
            choicesPanel.add(constantName);
            choicesPanel.add(new JLabel(""));

            choicesPanel.add(constantValueLabel);
            choicesPanel.add(constantValue);
            choicesPanel.add(new JLabel(""));}
        else{
            choicesPanel.setLayout(new GridLayout(userConstListContext.size(), 2));
            JLabel nameLabel = new JLabel("IP Handle name");
            choicesPanel.add(nameLabel);
            choicesPanel.add(constantName);
            choicesPanel.add(new JLabel(""));

        }

        // Context check boxes are built only when there are at least two contexts; with one
        // context, noContextSelected and the per-context duplicate check never come into play.
        if (userConstListContext.size()>1){
            JLabel contextValueLabel = new JLabel(constantColumnNames[2]);
            choicesPanel.add(contextValueLabel);
            for (Context c : userConstListContext){
                JCheckBox contextValueCB = new JCheckBox(c.getShortName());
                contextCBList.add(contextValueCB) ;
                choicesPanel.add(contextValueCB);
                // A context is ticked if its short name equals any element from index 2 on. For
                // example, values ["X","5","ctxB"] ticks only the ctxB box.
                for(int i=2; i<values.size();i++){
                    if (c.getShortName().equals(values.elementAt(i))) {
                        contextValueCB.setSelected(true);
                        userConstListContextName.add((String) values.elementAt(i));
                    }
                }
            }

        }
     }

   /**
    * Returns false when the name is a key in the map or is equal to one of its values; the value
    * comparison depends on UserConstantParam.equals.
    */
   boolean isUniqueNameConstant(String nameConstant, Map<String, UserConstantParam> nameConstantList){
        boolean isUnique=true ;
        if ((nameConstantList.containsKey(nameConstant)) || (nameConstantList.containsValue(nameConstant)))
            isUnique=false ;
        return isUnique;
    }
   /**
    * Called after the name was found in constantList, so get(nameConstant) returns the existing
    * constant. For example, if the existing constant has contexts [ctxA] and the list is ["ctxA","
    * "], the result is false; with [" ","ctxB"] it is true. Entries that are a single space never
    * count as a clash.
    */
   boolean isUniqueNameandContextConstant(String nameConstant,ArrayList<String> nameContextList, Map<String, UserConstantParam> nameConstantList){
        boolean isUnique=true ;
        for (String ctx : nameContextList){
            if (nameConstantList.get(nameConstant).getUserConstListContext()==null)
                continue;
            if (((nameConstantList.containsKey(nameConstant)) && !ctx.equals(" ") && nameConstantList.get(nameConstant).getUserConstListContext().contains(ctx)) || (nameConstantList.containsValue(nameConstant)))
                isUnique=false ;
            }
        return isUnique;
    }
    /**
     * Applies only with several contexts, where it is true when every entry is the single-space
     * placeholder; with one context it is always false.
     */
    boolean noContextSelected (){
        if (userConstListContext.size()>1){
            for (String ctxName: userConstListContextName){
                if (!ctxName.equals(" "))
                    return false;
            }
            return true ;
        } else
            return false;
    }

    /**
     * Decides whether a value is treated as free text rather than a number. It is true when the
     * value is not all digits and either has no digit, starts with "." or ",", or contains neither
     * "." nor ",". So "abc", "A<<2" and ".5" give true, while "12" and "1.5" give false.
     */
    boolean isAstringValue(String value){
        boolean isAstringValue=false ;
        // StringUtils.isNumeric only accepts strings made entirely of digits, so a sign or decimal
        // point makes it false.
        if (!StringUtils.isNumeric(value) && ((!value.contains("0")&& !value.contains("1")&& !value.contains("2")&& !value.contains("3")&& !value.contains("4")
            && !value.contains("5")&& !value.contains("6")&& !value.contains("7")&& !value.contains("8")&& !value.contains("9"))|| value.startsWith(".") || value.startsWith(",")|| (!value.contains(".") && !value.contains(",")))){
            isAstringValue= true ;
        }
        return isAstringValue;
    }
    public static boolean isCKeyword(String identifier)
    {
        List<String> list = Arrays.asList(keywords);
        return list.contains(identifier);
    }
    public Boolean getaddFlag (){
        return addFlag ;
    }
    public JTextField getConstantName(){
        return constantName ;
    }
    public JTextField getConstantValue(){
        return constantValue ;
    }
    public ArrayList<String> getContextList() {return userConstListContextName ;}

    /**
     * Values classed as text by isAstringValue are accepted without any operator check or
     * evaluation; only numeric-looking values go through isValidValue and expression evaluation.
     */
    public class ValueVerifier extends InputVerifier {
        public boolean verify(JComponent input) {
            JTextComponent source = (JTextComponent) input;
            String text = source.getText().trim();
            if (text.isEmpty()) {
                return false;
            }else   if (isAstringValue(text)) {
                return true;
            }else if (!isValidValue(text)){
                return false;
            }
            else {
                calculateValue = null;
                try {
                        // Any exception from evaluation is only logged. calculateValue then stays
                        // null, and the value is rejected just below.
                        final UserConstant constant = new UserConstant(MxSystem.getMxMcu());
                        calculateValue = constant.calculateExpression(text,"");
                        } catch (Exception e) {
                        log.info( "can evaluate this value");
                    }
                // A non-null result from calculateExpression is the only condition for accepting a
                // numeric value; the result is also kept in the calculateValue field.
                if (calculateValue == null) {
                        return false;}
                     else {
                         Set<Entry<String,UserConstantParam>> set = constantList.entrySet();
                         Iterator<Entry<String,UserConstantParam>> i = set.iterator();
                         while (i.hasNext()) {
                             Entry<String,UserConstantParam> me = i.next();
                             if (text.contains(me.getKey())){
                                 text = text.replaceAll(me.getKey(), me.getValue().getUserConstValue());
                             }}
                          }
                }
      return true;
      }
     }
                /**
                 * Rejects logical, bitwise-xor, assignment, comparison and increment/decrement
                 * operators. "<" and ">" are allowed only as shift operators. For example, "1<<2"
                 * passes, "1<2" fails, and "1<<<2" splits into "1" and "<2" and fails.
                 */
                public boolean isValidValue(String value){

                    if (value.contains("|") || value.contains("&") || value.contains("!") || value.contains("=") || value.contains("^") || value.contains("++") || value.contains("--"))
                        return false ;
                    if (value.contains("<")) {
                        if (!value.contains("<<"))
                            return false ;
                        for (String elt : value.split("<<")){
                            if (elt.contains("<"))
                               return false ;
                        }
                    }
                    if (value.contains(">")) {
                        if (!value.contains(">>"))
                            return false ;
                        for (String elt : value.split(">>")) {
                            if (elt.contains(">"))
                                return false;
                        }
                    }
                    return true ;
                }
                /**
                 * A name passes when, after trimming, it is non-empty, does not start with a digit
                 * and has no character outside [_a-zA-Z0-9]. For example, "my-var" becomes "my
                 * var" and fails, and "2abc" fails.
                 */
                public class NameVerifier extends InputVerifier {
                public boolean verify(JComponent input) {
                    JTextComponent source = (JTextComponent) input;
                    String text = source.getText().trim();
                    text = text.replaceAll(allowedCharacters, " ");
                    if (text.isEmpty()) {
                        return false;
                    } else if (Character.isDigit(text.charAt(0)) || text.contains(" ")) {
                        return false;
                    } else {
                        return true;
                    }
                }
                }

                /**
                 * Returns a copy of the map whose iteration order puts longer keys first, so for
                 * keys A, ABC and AB the order is ABC, AB, A; the values are copied unchanged.
                 */
                public LinkedHashMap<String, String> sortMapByKeyLength(Map<String, String> map) {
                    HashMap<String, Integer> mapTpm = new HashMap<String, Integer>();
                    Set<Entry<String,String>> set = map.entrySet();
                    Iterator<Entry<String,String>> i = set.iterator();
                    while (i.hasNext()) {
                        Entry<String,String> me = i.next();
                        mapTpm.put(me.getKey(), me.getKey().length());
                    }
                    ValueComparator comparator = new ValueComparator(mapTpm);
                    // Keys are added from a HashMap, so keys of equal length keep whatever order
                    // that map happened to yield.
                    TreeMap<String, Integer> sorted_map = new TreeMap<String, Integer>(comparator);
                    sorted_map.putAll(mapTpm);

                    LinkedHashMap<String, String> mapResult = new LinkedHashMap<String, String>();
                    Set<Entry<String,Integer>> set1 = sorted_map.entrySet();
                    Iterator<Entry<String,Integer>> i1 = set1.iterator();
                    while (i1.hasNext()) {
                        Entry<String,Integer> me1 = i1.next();
                        mapResult.put(me1.getKey(), map.get(me1.getKey()));
                    }
                    return mapResult;
                }


                /**
                 * Orders strings by the length stored in base, longest first, and returns -1 for
                 * equal lengths. Both arguments must be keys of base, because base.get would
                 * otherwise return null and fail on unboxing.
                 */
                class ValueComparator implements Comparator<String> {
                    Map<String, Integer> base;

                    public ValueComparator(Map<String, Integer> base) {
                        this.base = base;
                    }

                    public int compare(String a, String b) {
                        if (base.get(a) >= base.get(b)) {
                            return -1;
                        } else {
                            return 1;
                        } // returning 0 would merge keys
                    }
                }
}
