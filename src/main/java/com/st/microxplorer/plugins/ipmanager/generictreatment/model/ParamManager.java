package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.codegenerator.Argument;
import com.st.microxplorer.codegenerator.Config;
import com.st.microxplorer.codegenerator.LibMethod;
import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.codegenerator.RefConfigFile;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mcu.RefParameterSemaphore;
import com.st.microxplorer.mcu.RefValue;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.gui.BlockDiagram;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.ButtonStateConstants;
import com.st.microxplorer.plugins.ipmanager.util.DuplicationUtils;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.SemaphoreTrue;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParamManager implements ButtonStateConstants {
	
	/** The logger. */
	final static Logger log = LogManager.getLogger(ParamManager.class.getName());
	
	private static final String OLD_VAlUE = "OLD_VAlUE";
	private static final String NEW_VAlUE = "NEW_VAlUE";

	
	//variables used for controlling updating of paramters for flushable selected mode
	boolean mRefParamUptodate = false;
	boolean mRefParamUpdateControlled = false;
	
	/** The shared components actions. */
	private List<ActionDoneListener> sharedComponentsActions = new ArrayList<ActionDoneListener>();
	
	private List<String> sharedComponentsStates = new ArrayList<String>();
	
	/** The shared components. */
	private Map<String, Component> sharedComponents = new java.util.LinkedHashMap<String, Component>();

	private Map<String, Component> sharedComponentFirers = new HashMap<String, Component>();

	/** The ip names. */
	private List<String>  ipNames = new ArrayList<String>();
	
	/** The ip. */
	protected IP ip;
	
	/** The ip parameters. */
	protected List<Parameter>  ipParameters;
	protected List<Parameter>  allIpParameters;
	
		/** The last loaded ip parameters. */
	protected List<Parameter>   ipLastParametersValues;
	
	/** The param groups. */
	private List<String> paramGroups;
	
	/** The tab names. */
	protected List<String> tabNames;
	
	
	/** The Advanced list */
	private List<String> advancedParamIds;
	
	/** The ip initial param values. */
	private Map<String, String> ipInitialParamValues = new HashMap<String, String>();
	
	private Vector<Vector<Object>> valuesIpConstantsUser;
	
	/** The error image URL. */
	private static String errorImg = "";
	
	/** The old and current numbers of duplicated tabs. */
	private int oldNbDuplicatedTab, nbDuplicatedTab;

	private Map<String, Map<String, String>> groupNameMap = new HashMap<String, Map<String, String>>();
	
	Map<String, Map<String, List<Argument>>> mapArgumentCloned = new HashMap<String, Map<String, List<Argument>>>();
	
	Map<String, Map<String, List<RefParameter>>> mapRefParameterCloned = new HashMap<String, Map<String, List<RefParameter>>>();


	/** The property change support used to fire the event TAB_STATUS_CHANGED. */
	public PropertyChangeSupport boundSupport;
	
	/**
	 * Activate or Desactivate the cache to update parameters only when a change in selected mode is detected.
	 *
	 * @param ControlRefParamUpdate the new refparam update controlled
	 */
	public void setRefParamUpdateControlled(boolean ControlRefParamUpdate){
		// Turning control on or off always marks the cache stale, so the next updateIpParameters
		// rebuilds the lists.
		mRefParamUptodate=false;
		mRefParamUpdateControlled=ControlRefParamUpdate;
	}
	
	/**
	 * @return True if the updates of the refParameters are controlled by the cache.
	 */
	public boolean isRefParamUpdateControlled(){return mRefParamUpdateControlled; }
	/**
	 * Set the status of the cache for updating the parameters.
	 * @param stateUpdate the new refparam uptodate
	 */
	public void setRefParamUptodate(boolean stateUpdate){mRefParamUptodate = stateUpdate;}
	
	/**
	 * Idea is to know if updateIpParameters has to be updated or has already been updated.
	 * @return True is the required refParameters are up-to-date.
	 */
	public boolean isRefParamUptodate(){return mRefParamUptodate;}
	
	
	/**
	 * One flag drives both fields. With true, the lists count as current and the next
	 * updateIpParameters returns at once without rebuilding. With false, every update rebuilds.
	 */
	public void setForcedRefParamUpdateControlled(boolean ControlRefParamUpdate){
		mRefParamUptodate = ControlRefParamUpdate;
		mRefParamUpdateControlled = ControlRefParamUpdate;
	}
	
	public PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	
	/**
	 * Instantiates a new param manager.
	 *
	 * @param ip the ip
	 */
	public ParamManager(IP ip){
		this.ip=ip;
		this.ipParameters= new ArrayList<Parameter>();
		this.allIpParameters= new ArrayList<Parameter>();
		this.ipLastParametersValues=  new ArrayList<Parameter>();
		this.valuesIpConstantsUser= new Vector<Vector<Object>>();
		this.paramGroups = new ArrayList<String>();
		this.tabNames = new ArrayList<String>();
		this.advancedParamIds = new ArrayList<String>();
		this.oldErrorTabs = new ArrayList<String>();
		this.boundSupport = new PropertyChangeSupport(this);
		// Registers this manager with the block diagram at construction. errorImg is shared by all
		// instances and reset to the same icon URL each time.
		BlockDiagram.recordParamManager(this);
		errorImg=IconsList.ErrorSmall.getUrl().toString();
		
	}
	
	
	/**
	 * Fetch shared components dependency.
	 *
	 * @return the list
	 */
	public List<String> fetchSharedComponentsDependency(){
		List<String> ipNames = new ArrayList<String>();
		List<String> sharedComponents = CommonComponent.getCommonComponentList();
		// Keeps the order of the common component list and only entries supported by this ip. The
		// local list shadows the ipNames field.
		for (String sharedComponent: sharedComponents){
			boolean sharedComponentSupported = CommonComponent.isCommonComponentSupported(sharedComponent, ip);
			if (sharedComponentSupported){
				ipNames.add(sharedComponent);
			}
		}
		return ipNames;
	}
	
	
	public void fetchSharedComponentsStates(){
		sharedComponentsStates.clear();
		try{
			List<String> dependencies = fetchSharedComponentsDependency();
			for (String sharedComponent: dependencies){
				String sharedComponentState = CommonComponent.getCommonComponentState(sharedComponent, ip);
				// Null states are skipped. If a call fails, the states collected before the
				// failure are kept.
				if (sharedComponentState != null){
					sharedComponentsStates.add(sharedComponentState);
				}
			}
		}catch(Exception e){
			log.info("There is a problem when fetching shared component states");
			log.error("",e);
		}
	}
	
	/**
	 * Fetch shared components.
	 */
	public void fetchSharedComponents(){
		sharedComponentsActions.clear();
		sharedComponents.clear();
		sharedComponentFirers.clear();
		try{
			List<String> dependencies = fetchSharedComponentsDependency();
			for (String sharedComponent: dependencies){
				Component sharedComponentPanel = CommonComponent.getCommonComponent(sharedComponent, ip);
				// A null panel also skips its action listener and its firer.
				if (sharedComponentPanel != null){
					sharedComponents.put(sharedComponent, sharedComponentPanel);
					ActionDoneListener sharedComponentActions = CommonComponent.getActionDoneListener(sharedComponent);
					if (sharedComponentActions != null){
						sharedComponentsActions.add(sharedComponentActions);
					}
					//Register Listener for propertychange events
					Component propertyChangeFirer = CommonComponent.getCommonComponentPropertyChangeFirer(sharedComponent, ip);
					if(propertyChangeFirer!=null){
						sharedComponentFirers.put(sharedComponent, propertyChangeFirer);
						if (ip instanceof ThirdPartySw){
							// Firers are added as listeners on changeSupport only for third-party
							// software. A firer that is not a PropertyChangeListener fails the
							// cast and ends in the catch below.
							changeSupport.addPropertyChangeListener((PropertyChangeListener)propertyChangeFirer);
						}
					}
				}
			}
		}catch(Exception e){
			log.info("There is a problem when fetching shared component panels and actions");
			log.error("",e);
		}
	}
	
	/**
	 * Visible parameters only get their value and comment refreshed. Invisible ones follow the
	 * same rules as the update loop, without the RCC case and without disabling firing or cache
	 * flushing.
	 */
	public void updateIpParameter(Parameter parameter){
		RefParameter refParam=ip.getRefParameter(parameter.getName());
		if (refParam != null){
			if (refParam.isVisible()){
				parameter.setCurrentValue(ip.getParameterDisplayValue(refParam));
				if (!parameter.hasValidValue()){//To reset comment if any
					String s=ip.getComment(refParam.getName(), ip.getParameterDisplayValue(refParam));
					if(!s.trim().isEmpty())parameter.setCurrentNonValidValueComment(s);
					else parameter.setCurrentNonValidValueComment(ip.getParameterDisplayValue(refParam));
				}
			}else{
				if (refParam.getPossibleValues().size() == 1){
					ip.setParameterDisplayValue(refParam.getName(),refParam.getId(),refParam.getPossibleValues().get(0).getValue());
				}else{
					if(!ip.isParameterConfigured(refParam.getName()))
						ip.setParameterDisplayValue(refParam.getName(),refParam.getId(),refParam.getDefaultValue());
					else if (refParam.getDefaultValue()==null)
						ip.removeParameterValue(refParam);
				}
			}
		}
	}
	/**
	 * To update the list of Parameters used by the user interface
	 */
	public void updateIpParameters(){
		// When updates are controlled and the cache is marked current, the lists are kept as they
		// are. Changes made in the ip since the last rebuild then stay invisible to the UI until
		// the flag is reset.
		if(isRefParamUpdateControlled() && isRefParamUptodate())
			return;
		
		
		// Lists are cleared in place rather than replaced. References already returned by the
		// getters therefore see the rebuilt content. They are also empty while the rebuild runs.
		tabNames.clear();
		ipParameters.clear();
		allIpParameters.clear();
		advancedParamIds.clear();
		paramGroups.clear();
	
		List<RefParameter> params=ip.getAllRequiredRefParameters();

		List<Parameter> lInvisibleParameters = new ArrayList<Parameter>();

		for (RefParameter refParam:params){
			if (refParam.isVisible()){
				Parameter paramTmp = new Parameter(refParam);
				//if a current param value hasn't an associated block
				//so  set that parameter with new constraint that its value  can't be unchecked
				if( (paramTmp.isIntNumberType() || paramTmp.isListType() || paramTmp.isStringHexType()) && ((ip.isAParameterWithoutCheck(paramTmp.getName(), paramTmp.getId()))))
								paramTmp.setHasCheck(false);

				// Unique-element list parameters keep the value set by the Parameter constructor.
				// They are not overwritten with the ip display value.
				if(!paramTmp.isUniqueElementListType())
					paramTmp.setCurrentValue(ip.getParameterDisplayValue(refParam));

				// For an invalid value, the ip comment is used when it is non-blank. Otherwise the
				// raw display value itself becomes the comment. getComment must not return null
				// here.
				if (!paramTmp.hasValidValue()){
					String s=ip.getComment(refParam.getName(), ip.getParameterDisplayValue(refParam));
					if(!s.trim().isEmpty())paramTmp.setCurrentNonValidValueComment(s);
					else paramTmp.setCurrentNonValidValueComment(ip.getParameterDisplayValue(refParam));
				}

				ipParameters.add(paramTmp);
				allIpParameters.add(paramTmp);

				String group = refParam.getGroup();
				if (!paramGroups.contains(group))
					paramGroups.add(group);
					
				String tabName = paramTmp.getTabName();
				if (!tabNames.contains(tabName))
					tabNames.add(tabName);
					
				String paramUniqueId = paramTmp.getUniqueId();
				if ((paramTmp.getConfigurationMode().equalsIgnoreCase("advanced"))&&(!advancedParamIds.contains(paramUniqueId)))
					advancedParamIds.add(paramUniqueId);
				
				//If the parameter is a shared parameter, set its value in platform components 
				if (isSharedParameter(paramTmp)){
					setParameter(paramTmp);
				}
			}else{

				String defaultValue=refParam.getDefaultValue();

				String min=refParam.getMinString();
				String max=refParam.getMaxString();

				// Cache flushing and event firing are turned off only while an invisible parameter
				// is written. They are turned back on at the end of each iteration.
				ip.setDisableFlushRefParameterCache(true);
				ip.setFire(false);

				// An invisible parameter with exactly one possible value is always forced to that
				// value, whatever was stored before.
				if (refParam.getPossibleValues().size() == 1){
					ip.setParameterValue(refParam,refParam.getPossibleValues().get(0).getValue(),refParam.getId());
				}else{
						if(!ip.isParameterConfigured(refParam.getName(),refParam.getId())){
							//no value so we set default value to avoid no value for the current mode.
							ip.setParameterDisplayValue(refParam.getName(),refParam.getId(),refParam.getDefaultValue());
						}
						else if (!ip.getName().equals("RCC")&&defaultValue!=null && min!=null && max!=null && min.equals(max) && min.equals(defaultValue)){
							//special case when we have an invisible param with only one value so also the default.
							ip.setParameterValue(refParam,refParam.getDefaultValue(),refParam.getId());
						}
						else if (refParam.getDefaultValue()==null){
							//no need to carry the value for that parameter because it will be set by default.
							ip.removeParameterValue(refParam);
						}
				}
				
				//add also invisible parameters
				Parameter paramTmp = new Parameter(refParam);
				paramTmp.setCurrentValue(ip.getParameterDisplayValue(refParam));

				//build list of invisible parameters
				lInvisibleParameters.add(paramTmp);

				ip.setFire(true);
				ip.setDisableFlushRefParameterCache(false);
			}
		}
		// Invisible parameters are appended after the loop. allIpParameters thus lists every
		// visible parameter first, then the invisible ones. ipParameters holds only the visible
		// ones.
		allIpParameters.addAll(lInvisibleParameters);
		updateGroups();
		
		// The cache is marked current only while updates are controlled. Without control every
		// call rebuilds.
		if(isRefParamUpdateControlled())
			setRefParamUptodate(true);
		
	}
	
	
	public void saveParameterToBeThenRestored(){
		
		//Update ipLastParametersValues with current values
		cloneParameters();
		
	}

	/**
	 * Gets the param groups.
	 *
	 * @return the param groups
	 */
	public List<String> getParamGroups() {
		return paramGroups;
	}
	
	/**
	 * Gets the param.
	 *
	 * @param paramName the param name
	 * @return the param
	 */
	public Parameter getParam(String paramName){
		RefParameter refParam = ip.getRefParameter(paramName);
		if (refParam != null){
			// A new Parameter is built on each call. Changes to it do not reach the lists held
			// here.
			Parameter param = new Parameter(refParam);
			param.setCurrentValue(ip.getParameterDisplayValue(refParam));
			param.setHasCheck(!ip.isAParameterWithoutCheck(param.getName(),param.getId()));
			return param;
		}
		// Unknown names give null.
		return null;
	}
	
	/**
	 * Gets the param.
	 *
	 * @param refParam the ref param
	 * @return the param
	 */
	public Parameter getParam(RefParameter refParam){
		Parameter param = new Parameter(refParam);
		param.setCurrentValue(ip.getParameterDisplayValue(refParam));
		param.setHasCheck(!ip.isAParameterWithoutCheck(param.getName(),param.getId()));
		return param;
	}
	
	/**
	 * Update the parameters value in microxplorer core.
	 */ 
	public void setParameters(){
		// Core refreshing is switched on around the batch and off afterwards. Only parameters
		// flagged changed are written.
		MxSystem.getMxSystem().refreshing(true);
		for (Parameter param:ipParameters){
			//If the parameter has changed set its value in the microxplorer core
			if (param.isChanged()){
				//changes are accepted without any track to default value
				ip.setParameterDisplayValueNoCheckOnDefault(param.getName(),param.getId(),param.getCurrentValueString());
			}
		}
		MxSystem.getMxSystem().refreshing(false);
	}
	
	
	/**
	 * Restore the parameters values (used when closing the configuration panel without saving).
	 */
	public void restoreParameters(){
		MxSystem.getMxSystem().refreshing(true);
		// Replays only snapshot entries marked changed. The no-check flag is synchronised for
		// every entry, then the lists are rebuilt from the ip.
		for (Parameter param:ipLastParametersValues){
			if (param.isChanged()){
				ip.setParameterDisplayValue(param.getName(),param.getId(),param.getCurrentValueString());
			}
			//configuration modes could have changed for the current mode
			if (!param.getHasCheck()) {
				ip.setNoCheckForParameter(param.getName(), param.getId());
			}else {
				if (ip.isAParameterWithoutCheck(param.getName(), param.getId()) )
					ip.removeNoCheckForParameter(param.getName(), param.getId());
			}
		}
		
		updateIpParameters();
		MxSystem.getMxSystem().refreshing(false);
	}
	
	/**
	 * Copy initial param.
	 */
	public void copyInitialParam(){
		Map<String,String> cur = ip.getCurrentParameterValues();
		ipInitialParamValues.clear();
		// Fills this manager's own map, so later changes to it do not touch the ip's map.
		for (String key:cur.keySet()){
			ipInitialParamValues.put(key, cur.get(key));
		}
	}
	
	
	/**
	 * Keeps a copy of parameters values for restoring values when necessary
	 */
	public void cloneParameters(){
		// The snapshot is taken from allIpParameters, so invisible parameters are restored as
		// well.
		ipLastParametersValues.clear();
		for (Parameter param: allIpParameters){
			ipLastParametersValues.add(param.clone());
		}
	}		
		
	
	/**
	 * Sets the parameter.
	 *
	 * @param param the new parameter
	 */
	public void setParameter(Parameter param){

		RefParameter refparam = ip.getParameter(param.getName(),param.getId());
		String oldValue="";
		String oldNonValidValue=param.getCurrentNonValidValueComment();

		if(refparam!=null)oldValue=ip.getParameterDisplayValue(refparam,refparam.getId());
		else oldValue=ip.getParameterValue(param.getName(),param.getId());

		// Marks the parameter changed when its value differs from the ip's. It is also marked when
		// a non-blank non-valid comment differs from the current value. The comment was read
		// before anything is written.
		if(oldValue!=null){
			//We also have to check "(!"".equals(oldNonValidValue)&&!oldNonValidValue.equals(param.getCurrentValueString()))"
			//because if a user tries to apply a nonNumber or non valid value we have nonblank assigned to the value but not
			//stored in the HUIparam.

			if(!oldValue.equals(param.getCurrentValueString()) ||(!"".equals(oldNonValidValue)&&!oldNonValidValue.equals(param.getCurrentValueString())))
				param.setChanged(true);
		}

		// Only int-number and list types take this path when unchecked. Their value is written
		// without default tracking and the ip is flagged no-check. String-hex parameters always go
		// through the else branch.
		if ((param.isIntNumberType() || param.isListType()) && (!param.getHasCheck()) ){

			ip.setParameterDisplayValueNoCheckOnDefault(param.getName(),param.getId(),param.getCurrentValueString());
			ip.setNoCheckForParameter(param.getName(),param.getId());
		}else{
			// Once changed, a value is written without default tracking. An unchanged value is
			// written normally.
			if (param.isChanged()){
				//set parameter on microxplorer core but not on the ip in order to not lose the default constraint
				ip.setParameterDisplayValueNoCheckOnDefault(param.getName(),param.getId(),param.getCurrentValueString());
			}
			else{
				//set parameter on microxplorer core
				ip.setParameterDisplayValue(param.getName(),param.getId(),param.getCurrentValueString());
			}

			// A checked parameter must not keep a stale no-check flag in the ip.
			if (ip.isAParameterWithoutCheck(param.getName(),param.getId()) )
				ip.removeNoCheckForParameter(param.getName(),param.getId());
		}


		//Also change the last parameter in pool of saved parameters
		for(Parameter parameter:ipLastParametersValues){
			if(parameter.getUniqueId().equals(param.getUniqueId())){
				parameter.setChanged(true);
				break;
			}
		}
	}

	/**
	 * Checks for parameter changed.
	 *
	 * @param param the param
	 * @return true, if successful
	 */
	public boolean hasParameterChanged(Parameter param){
		String currentValue = param.getCurrentValueString();
		for(Parameter prevParam:ipLastParametersValues){
			if(prevParam.getUniqueId().equals(param.getUniqueId()))
				return !prevParam.getCurrentValueString().equals(currentValue);
		}
		// With no snapshot entry, for example before cloneParameters has run, a parameter counts
		// as changed.
		return true;
	}
	
	/**
	 * Checks if is shared parameter.
	 *
	 * @param param the param
	 * @return true, if is shared parameter
	 */
	protected boolean isSharedParameter(Parameter param){
		// Always false here, so the shared-parameter step in the update loops only acts in a
		// subclass that overrides this.
		return false;
	}
	
	/**
	 * Gets the all ip parameters.
	 *
	 * @return the all ip parameters
	 */
	public  List<Parameter> getAllIpParameters() {
		return this.allIpParameters;
	}

	
	/**
	 * Gets the ip parameters.
	 *
	 * @return the ip parameters
	 */
	public  List<Parameter> getIpParameters() {
		return this.ipParameters;
	}
	
	/**
	 * Gets all parameters of input tab.
	 *
	 * @return the all parameters of input tab
	 */
	public List<Parameter> getIpParameters(String tabName,boolean advanced) {
		List<Parameter> matchingParameters = new ArrayList<Parameter>();
		List<Parameter> allParameters = getIpParameters();
		for (Parameter param:allParameters) {
			if (param.getTabName().equalsIgnoreCase(tabName)) {
				if (advanced){
					matchingParameters.add(param);
				}else {
					// Mode is compared exactly with "Advanced" here. A mode spelled in another
					// case counts as basic.
					if (!param.getConfigurationMode().equals("Advanced"))
						matchingParameters.add(param);
				}
			}
		}
		return matchingParameters;
	}
	
	
	public List<Parameter> getBasicOrModifiedParameters(String tabName) {
		List<Parameter> matchingParameters = new ArrayList<Parameter>();
		List<Parameter> allParameters = getIpParameters();
		for (Parameter param:allParameters) {
			if (param.getTabName().equalsIgnoreCase(tabName)) {
					// Keeps every basic parameter, and advanced ones only when their value differs
					// from the default.
					if((!param.isEqualToDefaultValue())||(!param.getConfigurationMode().equals("Advanced")))
						matchingParameters.add(param);
			}
		}
		return matchingParameters;
	}
	
	public boolean isThereAtLeastOneParamAdvanced(String TabName) {
		for(Parameter param: ipParameters) {
			if((param.getTabName().equalsIgnoreCase(TabName))&&(param.getConfigurationMode().equalsIgnoreCase("advanced")))
				return true;
		}
		return false;
	}
	
	public List<String> getTabNames() {
		return tabNames;
	}

	public void setTabNames(List<String> tabNames) {
		this.tabNames = tabNames;
	}
	
	public void removeTabNames(List<String> tabNames) {
		for(String tabName: tabNames)
			this.tabNames.remove(tabName);
	}

	public List<ActionDoneListener> getSharedComponentsActions() {
		return sharedComponentsActions;
	}

	public void setSharedComponentsActions(
			List<ActionDoneListener> sharedComponentsActions) {
		this.sharedComponentsActions = sharedComponentsActions;
	}

	
	public List<String> getSharedComponentsStates() {
		return sharedComponentsStates;
	}

	public void setSharedComponentsStates(List<String> sharedComponentsStates) {
		this.sharedComponentsStates = sharedComponentsStates;
	}

	/**
	 * Gets the shared components.
	 *
	 * @return the shared components
	 */
	public Map<String, Component> getSharedComponents() {
		return sharedComponents;
	}
	
	/**
	 * @return the sharedComponentFirers
	 */
	public Map<String, Component> getSharedComponentFirers() {
		return sharedComponentFirers;
	}


	/**
	 * Sets the shared components.
	 *
	 * @param sharedComponents the shared components
	 */
	public void setSharedComponents(Map<String, Component> sharedComponents) {
		this.sharedComponents = sharedComponents;
	}



	/**
	 * Gets the ip names.
	 *
	 * @return the ip names
	 */
	public List<String> getIpNames() {
		return ipNames;
	}

	/**
	 * Sets the ip names.
	 *
	 * @param ipNames the new ip names
	 */
	public void setIpNames(List<String> ipNames) {
		this.ipNames = ipNames;
	}
	/**
	 * Gets the ip.
	 *
	 * @return the ip
	 */
	public IP getIp() {
			return ip;
	}
	
	String mState ="NOT_USED";
	public String getConfigurationState() {
		return mState;

	}

	/**
	 * Sets the configuration state with the override state
	 * @param state : the state to set
	 */
	public void setConfigurationState(String state) {
		mState=state;
	}

	public void setConfigurationState() {
		setConfigurationState(true);
	}
	
	public void setConfigurationState(boolean updateIpParameters) {
		log.debug("Start setConfigurationState "+ip.getInstanceName());
		//Set ip configuration state
		sharedComponentsStates.clear();
		// Determine State
		if (ip.getAllModesSet().isEmpty()){
			mState="NOT_USED";
		}
		else if (ip.isAllParamsConfigured()) 
			mState="CONFIGURED";
		else 
			mState="NOT_CONFIGURED";
		
		//Get the last parameter values from the components
		if (updateIpParameters){
			//Check the ip state
			updateIpParameters();
		}
		
		//Retrieve shared component states
		fetchSharedComponentsStates();
		sharedComponentsStates.add(mState);

		//Compute global configuration state According to shared component status
		for (String state : sharedComponentsStates) {
			if (state.equals("NOT_USED")) {
				mState = "NOT_USED";
			}
		}
		// Reads ipParameters as they stand, so with updateIpParameters false the result rests on
		// the lists from the last rebuild.
		if(!hasOnlyValidValues()) mState = "Error";
		for (String state : sharedComponentsStates) {
			if (state.equals("Error")) {
				mState= "Error";
			}
		}
		for (String state : sharedComponentsStates) {
			if (state.equals("NOT_CONFIGURED")) {
				mState= "NOT_CONFIGURED";
			}
		}
		log.debug("End setConfigurationState "+ip.getInstanceName()+ " "+mState);
	}
	
	public void setConfigurationStateIPConfigured(boolean updateIpParameters) {
		log.debug("Start setConfigurationState "+ip.getInstanceName());
		//Set ip configuration state
		sharedComponentsStates.clear();
		
		if (updateIpParameters){
			// DuplicationUtils managers rebuild with the ip cache disabled for the whole pass. The
			// others use the per-parameter toggling.
			if(this instanceof DuplicationUtils) {
				updateIpParametersWithoutFlushCache();
				
			}else
				updateIpParameters();
		}
		
		if(!hasOnlyValidValues()) {
			//Determine State
			mState = "Error";
		}else{
			mState = "CONFIGURED";
		}
		
		//Retrieve shared component states
		fetchSharedComponentsStates();
		sharedComponentsStates.add(mState);
		
		//Compute global configuration state According to shared component status
		for (String state : sharedComponentsStates) {
			if (state.equals("NOT_USED")) {
				mState = "NOT_USED";
			}
		}
		for (String state : sharedComponentsStates) {
			if (state.equals("Error")) {
				mState= "Error";
			}
		}
		for (String state : sharedComponentsStates) {
			if (state.equals("NOT_CONFIGURED")) {
				mState= "NOT_CONFIGURED";
			}
		}
		log.debug("End setConfigurationState "+ip.getInstanceName()+ " "+mState);
	}

	private Boolean hasOnlyValidValues = null;
	public void resetHasOnlyValidValues(){
		hasOnlyValidValues = null;
	}

	/**
	 *  Update the state based on the resident value of a previous call
	 *  to hasOnlyValidValues(). Does nothing after a resetHasOnlyValidValues().
	 */
	public void updateStateBasedOnValidValues(){
		// Null means no check has run since the last reset, and the state is left as is.
		if(hasOnlyValidValues !=null){
			if(hasOnlyValidValues) this.mState= "CONFIGURED";
			else this.mState= "Error";
		}
	}

	/**
	 * Check If all parameters have valid values
	 * for the complete DL 
	 * @return
	 */
	public boolean hasOnlyValidValues(){

		// An empty list counts as valid. On failure the state is set to Error, but success never
		// sets it back.
		for(Parameter p:this.ipParameters)
			if(!p.hasValidValue()){
				hasOnlyValidValues = Boolean.FALSE;
				mState="Error";
				return false;
			}
		hasOnlyValidValues = Boolean.TRUE;
		return true;
	}

	/**
	 *  Check If all parameters have valid values
	 * for one tab
	 * @param tabName
	 * @return
	 */
	public boolean hasOnlyValidValues(String tabName){
		for(Parameter p:this.getIpParameters(tabName, true))
			if(!p.hasValidValue()){
				hasOnlyValidValues = Boolean.FALSE;
				return false;
			}
		// A false result from an earlier call stays until resetHasOnlyValidValues, even if this
		// tab is valid.
		if(hasOnlyValidValues==null)hasOnlyValidValues = Boolean.TRUE;
		return true;
	}

	
	private List<String> oldErrorTabs;
	
	
	
	
	
	public void updateGroups(){
		//To hide the value of the parameter in a red group in case
		//of the input data is not a valid data.
		List<String> redGroups=new ArrayList<String>();
		List<String> newErrorTabs=new ArrayList<String>();
		
		for(Parameter p:this.ipParameters)
			if(!p.hasValidValue()){

				String group=p.getGroup();
				String tabName=p.getTabName();
				if(!redGroups.contains(tabName+group)){
					redGroups.add(tabName+group);
				}
				
				if(!newErrorTabs.contains(tabName))
					newErrorTabs.add(tabName);
			}

		for(Parameter p:this.ipParameters) {

			String group=p.getGroup();
			String tabName=p.getTabName();
			// Every parameter of a tab+group that holds at least one invalid value gets the
			// decorated name, valid ones included. The key is a plain concatenation of tab and
			// group. Each call wraps whatever name the parameter holds at that moment, so it
			// expects freshly built Parameter objects.
			if(redGroups.contains(tabName+group)) 
				p.setGroup("<html><img src='"+errorImg+"' <font color=" + STGraphicChart.Fuchsia.getHexaColor()+"><b>"+" &nbsp "+group+"</font></b></html>");
		}
		
		// Compares old and new error tabs as sets, since neither list holds duplicates. Tabs {A,B}
		// then {B,A} cause no event. {A} then {A,B}, or {A} then {}, do cause one.
		boolean aChangeHasOcured=false;
		if(oldErrorTabs.size()==newErrorTabs.size()){
			for(String s:oldErrorTabs){
				if(!newErrorTabs.contains(s)){
					aChangeHasOcured=true;
					break;
				}
			}
			
			if(!aChangeHasOcured){
				for(String s:newErrorTabs){
					if(!oldErrorTabs.contains(s)) {
						aChangeHasOcured=true;
						break;
					}
				}
			}
		}else aChangeHasOcured=true;
		
		if(aChangeHasOcured){
			log.info("[Generic UI] PropertyChangeEvent: TAB_STATUS_CHANGED , \"dont care\", \"never mind\"");
			// Old and new values are different non-null strings, so PropertyChangeSupport always
			// delivers the event. Listeners must not rely on the values.
			boundSupport.firePropertyChange("TAB_STATUS_CHANGED","dont care","never mind" );
		}
		
		oldErrorTabs=new ArrayList<String>(newErrorTabs);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l) {
        boundSupport.addPropertyChangeListener(l);
    }

	public void removePropertyChangeListener(PropertyChangeListener l) {
        boundSupport.removePropertyChangeListener(l);
    }

	
	public Map<String, String> getIpInitialParamValues() {
		return ipInitialParamValues;
	}
	
	
	public void saveConstantsUser(Vector<Vector<Object>> caluesIpConstantsUser) {
		// The caller's vector is stored as is, not copied.
		valuesIpConstantsUser=caluesIpConstantsUser;
	}

	public Vector<Vector<Object>> getConstantsUser() {
		return valuesIpConstantsUser;
	}

	
	public void restoreDefaultValuesParameters(){
		
		//TO set all restored default parameters for outOfFlush
		for (Parameter param:ipLastParametersValues){
			param.setChanged(true);
		}
		
		//Removes the parameters values of the current mode in the DB of the selected IP
		ip.removeParameterValues();
	}

	public void setNbDuplicatedGroup(String tabName, int oldValue, int futurValue) {
		if (groupNameMap.get(tabName)==null) {
			Map<String, String> map = new HashMap<String, String>();
			// Counts are kept as strings per tab and parsed back by the group count getters.
			map.put(OLD_VAlUE, String.valueOf(oldValue));
			map.put(NEW_VAlUE, String.valueOf(futurValue));
			groupNameMap.put(tabName, map);
		}
		else {
			groupNameMap.get(tabName).put(OLD_VAlUE, String.valueOf(oldValue));
			groupNameMap.get(tabName).put(NEW_VAlUE, String.valueOf(futurValue));
		}
	}
	
	//manage no. of Duplcated Tabs
	/**
	 * @return the oldNbDuplicatedTab
	 */
	public int getOldNbDuplicatedTab() {
		return oldNbDuplicatedTab;
	}

	/**
	 * @param oldNbDuplicatedTab the oldNbDuplicatedTab to set
	 */
	public void setOldNbDuplicatedTab(int oldNbDuplicatedTab) {
		this.oldNbDuplicatedTab = oldNbDuplicatedTab;
	}
	/**
	 * @return the nbDuplicatedTab
	 */
	public int getNbDuplicatedTab() {
		return nbDuplicatedTab;
	}

	/**
	 * @param nbDuplicatedTab the nbDuplicatedTab to set
	 */
	public void setNbDuplicatedTab(int nbDuplicatedTab) {
		this.nbDuplicatedTab = nbDuplicatedTab;
	}
	
	
	/**
	 * when one IP is duplicated, Set the initial no of the Duplicated changes in input param.
	 * @param initialNbDuplicatedTabs
	 * @param refParamNbDuplicatedTabs
	 */
	public void setInitialNbDuplicatedTabs(int initialNbDuplicatedTabs, String refParamNbDuplicatedTabs){
		
		//Init the no of duplicated changes .
		int nbCh=initialNbDuplicatedTabs; 
		
        try
        {
        	// If the parameter value is not an integer, the initial count is kept. For example,
        	// with initial 1 and value 3, old is 1 and new is 3. With value abc, both are 1.
        	nbCh = Integer.parseInt(getParam(ip.getParameter(refParamNbDuplicatedTabs)).getCurrentValue());
        }
        catch (NumberFormatException e)
        {
        	//do nothing
			
		}
        setOldNbDuplicatedTab(initialNbDuplicatedTabs);
		setNbDuplicatedTab(nbCh);
	}
	
	/**
	 * Update the all Duplication parameters BASED ON THE PARAMETER FOR DUPLICATION GROUP.
	 * @param tabName
	 * @param duplicationInfo
	 */
	public void	updateDuplicationGroupParameters(String tabName, DuplicationUtils duplicationInfo) {
		//The current and the old nb of duplicated parameters group
		int	nbDuplicatedGroup = getNbDuplicatedGroup(tabName); 
		int oldNbDuplicatedGroup = getOldNbDuplicatedGroup (tabName);
				
		// a new Duplicate group to add
		if (nbDuplicatedGroup > oldNbDuplicatedGroup){

			// Groups are added upward from old+1 to the new count. With old 2 and new 4, groups 3
			// and 4 are created.
			for (int i =oldNbDuplicatedGroup +1 ; i<= nbDuplicatedGroup; i++) {
				increaseNbDuplicatedGroups(tabName, i, duplicationInfo);
			}

		}

		else if (nbDuplicatedGroup < oldNbDuplicatedGroup) {
			// Groups are removed downward from the highest. With old 4 and new 2, groups 4 then 3
			// go. The code input list is rebuilt only after a reduction.
			for (int i=oldNbDuplicatedGroup; i> nbDuplicatedGroup; i--)
			{
				reduceNbDuplicatedGroups(tabName, i, duplicationInfo);
			}

			//ReInitialize The codeInputsList
			Middleware mwIp = (Middleware)ip;
			mwIp.setCodeInputListInitialized(false);
			mwIp.initializeCodeInputList(null);
				
		}
	}
	
	/**
	 * Update the all Duplication parameters BASED ON THE PARAMETER FOR DUPLICATION CHANGES.
	 * @param duplicationInfo
	 */
	public void	updateDuplicationParameters(DuplicationUtils duplicationInfo) {

		boolean isForZigBeeOrPdmToPcm = duplicationInfo.isMethodForZigBeeOrPdmToPcm();

		// The ip must be a Middleware whenever this runs, even if the tab count is unchanged.
		Middleware mwIp = (Middleware)ip ; 
		if (nbDuplicatedTab > oldNbDuplicatedTab){
			// Tabs old+1 up to the new count are created in ascending order. The first step is
			// done with the PDM-to-PCM variant when the duplication info asks for it.
			for (int i =oldNbDuplicatedTab+1 ; i<= nbDuplicatedTab; i++)
			{
				if (isForZigBeeOrPdmToPcm) {
					increaseNbDuplicatedTabsForPdm2Pcm(i, duplicationInfo);
				}else {
					increaseNbDuplicatedTabs(i, duplicationInfo);
				}
				
			}
		}
		else if (nbDuplicatedTab < oldNbDuplicatedTab) 
		{
			for (int i=oldNbDuplicatedTab;i> nbDuplicatedTab; i--)
			{
				reduceNbDuplicatedTabs( i, duplicationInfo);
			}
			//ReInitialize The codeInputsList
			mwIp.setCodeInputListInitialized(false);
			mwIp.initializeCodeInputList(null);
		}
		log.debug("listOfRefConfigFiles: " + mwIp.getListOfRefConfigFiles());
	}



	/**
	 * this method is used to add RefParameters.
	 * @param refParam
	 * @param duplicationInfo
	 * @return
	 */
	private RefParameter duplicatedAndAddRefParamForNewGroup(RefParameter refParam, DuplicationUtils duplicationInfo, String tabName, String groupIdParamName, String groupIdName) {
		String groupNameRef = duplicationInfo.getGroupNameRef();
		String tabNameRef = duplicationInfo.getTabNameRef();
		String duplicatedTabMode =duplicationInfo.getDuplicatedTabMode();

		
		String condition = "";
		// Renaming uses String.replace, so every occurrence of the reference part changes. With
		// reference X1 and target X3, a name A_X1_B becomes A_X3_B.
		String newName = refParam.getName().replace(groupNameRef, groupIdParamName).replace(tabNameRef, tabName);

		RefParameter refParamCloned = refParam.clone(refParam.getPossibleValues());
		refParamCloned.setTabName(tabName);
		
		// change in errorconditions
				for (RefParameter.ParamValue possibleValue: refParamCloned.getPossibleValues()) {
					if (possibleValue.getErrorCondition() != null) {
						String errorCondition = possibleValue.getErrorCondition(); 
						errorCondition =  errorCondition.replace(groupNameRef, groupIdParamName);
						possibleValue.addErrorCondition(errorCondition, possibleValue.getErrorDiagnostic()) ;
					}
				}
				// The name is set on the clone after the error conditions are rewritten. The
				// conditions are taken from the clone's possible values, not the original's.
				refParamCloned.setName(newName);

				
		// change in condition
		condition = refParam.getCondition();
		if(condition != null ){
			condition = condition.replace(groupNameRef, groupIdParamName).replace(tabNameRef, tabName);
			refParamCloned.setCondition(condition, refParam.getDiagnostic());
		}
		
		// change in semaphore
		for (RefParameterSemaphore semaphore : refParam.getSemaphores()) {
				String semaphoreName = semaphore.getName().replace(groupNameRef, groupIdParamName).replace(tabNameRef, tabName);
				// Each semaphore is rebuilt against the clone and registered with the parser under
				// the renamed key. This lets conditions that use the new names resolve.
				RefParameterSemaphore sem =	new  RefParameterSemaphore(ip.getMcu(), ip, semaphoreName, refParamCloned, semaphore.getValueToMatch());
				refParamCloned.addSemaphore(sem);
				ip.parser.addSemaphore(sem.getName(), sem);
		}
		
		String newGroupName = refParam.getGroup().replace(duplicationInfo.getGroupBaseName(), groupIdName);
		refParamCloned.setGroup(newGroupName);
		//Add the duplicated parameter to the refParameter list
		ip.refParameters.add(refParamCloned);
		
		ip.addParameterPossibleValuesToRefMode(duplicatedTabMode ,newName, new ArrayList<RefValue>());
		
		ip.addParamGroupAndTabToRefMode(duplicatedTabMode, newName, newGroupName, tabName);
		return refParamCloned;
	}

	/**
	 * this method is used to add RefParameters.
	 * @param refParam
	 * @param duplicationInfo
	 * @return
	 */
	private RefParameter duplicatedAndAddRefParamForNewTab(RefParameter refParam, DuplicationUtils duplicationInfo, String groupIdTabname) {
		String duplicatedTabMode = duplicationInfo.getDuplicatedTabMode();
		String tabNameRef= duplicationInfo.getTabNameRef();
		String condition = "";
		String newName = refParam.getName().replace(tabNameRef, groupIdTabname);


				RefParameter refParamCloned = refParam.clone(refParam.getPossibleValues());


				// change in errorconditions
				for (RefParameter.ParamValue possibleValue: refParamCloned.getPossibleValues()) {
					if (possibleValue.getErrorCondition() != null) {
						String errorCondition = possibleValue.getErrorCondition(); 
						errorCondition =  errorCondition.replace(tabNameRef, groupIdTabname);
						possibleValue.addErrorCondition(errorCondition, possibleValue.getErrorDiagnostic()) ;
					}
				}
				refParamCloned.setName(newName);


				// change in condition
				condition = refParam.getCondition();
				if(condition != null ){
					condition = condition.replace(tabNameRef, groupIdTabname);
					refParamCloned.setCondition(condition, refParam.getDiagnostic());
				}
				// Only the clone whose name starts with the tab id and ends with the duplication
				// ID gets an always-true semaphore named S_ plus the tab id. It also gets a
				// default equal to the tab id with the method-name base removed. For example, base
				// M and tab id M3 give default 3.
				if (refParamCloned.getName().startsWith(groupIdTabname) && refParamCloned.getName().endsWith(duplicationInfo.getID())) {
					String semaphoreName= "S_"+groupIdTabname; 
					ip.parser.addSemaphore(semaphoreName, new SemaphoreTrue(semaphoreName));
					refParamCloned.setDefaultValue(groupIdTabname.replace(duplicationInfo.getMethodNameBase(), ""));
					List<RefValue> values = ip.getParameterRefValue(duplicationInfo.getDuplicatedTabMode() ,newName,duplicationInfo.getDuplicatedTabMode());

					ip.addParameterPossibleValuesToRefMode(duplicationInfo.getDuplicatedTabMode() ,newName, values);
				}
				// change in semaphore
				for (RefParameterSemaphore semaphore : refParam.getSemaphores()) {
						String semaphoreName = semaphore.getName().replace(tabNameRef, groupIdTabname);
						RefParameterSemaphore sem =	new  RefParameterSemaphore(ip.getMcu(), ip, semaphoreName, refParamCloned, semaphore.getValueToMatch());
						refParamCloned.addSemaphore(sem);
						ip.parser.addSemaphore(sem.getName(), sem);
				}
				refParamCloned.setTabName(groupIdTabname);
//Add the duplicated parameter to the refParameter list
				ip.refParameters.add(refParamCloned);
				
				ip.addParameterPossibleValuesToRefMode(duplicatedTabMode ,newName, new ArrayList<RefValue>());
				
				ip.addParamGroupAndTabToRefMode(duplicatedTabMode,newName, refParam.getGroup(), groupIdTabname);
		return refParamCloned;
	}

	/**
	 * Method used to Increase the no. of duplicated groups.
	 * @param tabName
	 * @param i
	 * @param duplicationInfo
	 */
	private void increaseNbDuplicatedGroups(String tabName, int i,  DuplicationUtils duplicationInfo) {

		List<RefParameter> refParamsCloned = new ArrayList<RefParameter>();
		
		String groupIdParamName = duplicationInfo.getGroupParamNameBase() + i ;
		String groupIdName = duplicationInfo.getGroupBaseNameVisible()+ i ;
		
		for(RefParameter refParam: duplicationInfo.getAllRefParamOriginGroup()) {
			refParamsCloned.add(duplicatedAndAddRefParamForNewGroup( refParam, duplicationInfo,  tabName,  groupIdParamName,  groupIdName));
		}
		Map< String, List<RefParameter>> map = mapRefParameterCloned.get(tabName);
		if (map== null)
			map = new HashMap<>();
		map.put(groupIdName, refParamsCloned);
		mapRefParameterCloned.put(tabName,map);
		
		Map<String, List<Argument>> map1 = addArgumentToRefConfigFile(refParamsCloned,duplicationInfo,i, tabName);
		// The returned map starts from any map already stored for the tab, so argument lists
		// accumulate across groups.
		mapArgumentCloned.put(tabName, map1);
	}

	/**
	 * Method used to Increase the no. of duplicated tabs.
	 * @param i
	 * @param duplicationInfo
	 */
	private void increaseNbDuplicatedTabs(int i, DuplicationUtils duplicationInfo) {

		Map<String, List<RefParameter>> map = new HashMap<String, List<RefParameter>>();
		
		String groupIdTabname = duplicationInfo.getTabNameBase()+ i ;
		List<RefParameter> refParamsCloned = new ArrayList<RefParameter>();
		log.debug("duplicationInfo.getAllRefParamOriginTab() " + duplicationInfo.getAllRefParamOriginTab());
		for(RefParameter refParam: duplicationInfo.getAllRefParamOriginTab()) {
			refParamsCloned.add(duplicatedAndAddRefParamForNewTab(refParam, duplicationInfo, groupIdTabname));
		}
		if(mapRefParameterCloned.get(groupIdTabname)!=null) {
			Map<String, List<RefParameter>> tmp = mapRefParameterCloned.get(groupIdTabname);
			tmp.put(groupIdTabname, refParamsCloned);
		}
		else { 
			map.put(groupIdTabname, refParamsCloned);
			mapRefParameterCloned.put(groupIdTabname, map);
			}
		duplicateRefConfigFile(duplicationInfo,i);
	}

	/**
	 * Method used to reduce the no. of duplicated tabs.
	 * @param i
	 * @param duplicationInfo
	 */
	private void reduceNbDuplicatedTabs(int i, DuplicationUtils duplicationInfo){
		String tabName = duplicationInfo.getTabNameBase()+ i ;
		
		Iterator<RefParameter> iterator = ip.getAllRefParameters().iterator();
		// find and remove all Refparameters with that tabName
		while(iterator.hasNext()) {
			RefParameter refParam = iterator.next();
			if(refParam.getTabName() != null){
				// Every reference parameter whose tab name equals the duplicated tab id is
				// removed, together with its mode entries and stored value. Parameters with no tab
				// name are skipped.
				if(refParam.getTabName().equals(tabName)) {
					iterator.remove();
					ip.removeParameterPossibleValuesOfRefMode(duplicationInfo.getDuplicatedTabMode(), refParam.getName());				
					ip.removeParamGroupAndTabOfRefMode(duplicationInfo.getDuplicatedTabMode(), refParam.getName());					
					ip.removeParameterValue(refParam);
				}
			}
		}
		//delete Arguments from the List of ref config file
		Middleware mwIp = (Middleware)ip ; 
		String methodName = duplicationInfo.getMethodNameBase() + i;
		List<Argument> removeArguments = new ArrayList<Argument>();
		List<RefConfigFile> removeRefConfigFile = new ArrayList<RefConfigFile>(); 
		if(duplicationInfo.getRefConfigFile()!=null) {
			for(RefConfigFile refConfigFile : mwIp.getListOfRefConfigFiles()) {
				// Whole config files whose name contains the method name for this index lose their
				// arguments and are then dropped from the ip list.
				if (refConfigFile.getName().contains(methodName)) {
					for(Argument arg :refConfigFile.getArguments()) {
						removeArguments.add(arg);
					}
					for(Argument removeOldArg : removeArguments)
						refConfigFile.deleteArgument(removeOldArg);
					removeRefConfigFile.add( refConfigFile);
				}
			}
			for (RefConfigFile refConfigFile :removeRefConfigFile)
				mwIp.getListOfRefConfigFiles().remove(refConfigFile);
		}
		for (Config cfg : mwIp.getListOfRefConfigs()) {
			List<LibMethod> removeListLibMethod = new ArrayList<LibMethod>();
			List<LibMethod> libMethodList = cfg.getALLCalledLibMethod();
			Collections.reverse(libMethodList);
			for(LibMethod libMethod : libMethodList) {
				for(Argument arg : libMethod.getArguments()) {
					// A lib method is dropped from the config when any of its arguments starts
					// with the method name for this index.
					if(arg.getName().startsWith(methodName)) {
					removeListLibMethod.add(libMethod);				
					}
				}
			}
			cfg.removeLibMethod(removeListLibMethod);
		}
		
		//Remove Tab Name
		if(tabName != null && getTabNames().contains(tabName))
			removeTabNames(Arrays.asList(tabName));
		}

	private void reduceNbDuplicatedGroups(String tabName, int i,  DuplicationUtils duplicationInfo){


		String groupIdName = duplicationInfo.getGroupBaseNameVisible()+ i ;

		Iterator<RefParameter> iterator = ip.getAllRefParameters().iterator();
		
		// find and remove all Refparameters with that groupName
		while(iterator.hasNext()) {
			RefParameter refParam = iterator.next();
			// Only reference parameters recorded for this tab and group by
			// increaseNbDuplicatedGroups are removed. Parameters created any other way are left in
			// the ip.
			if(mapRefParameterCloned.get(tabName) != null) {
				if(mapRefParameterCloned.get(tabName).get(groupIdName)!= null ) {
					if(mapRefParameterCloned.get(tabName).get(groupIdName).contains(refParam)) {
						mapRefParameterCloned.get(tabName).get(groupIdName).remove(refParam);
						// Removal goes through the iterator so the list is not changed behind the
						// running loop.
						iterator.remove();
						ip.removeParameterPossibleValuesOfRefMode(duplicationInfo.getDuplicatedTabMode(), refParam.getName());
						ip.removeParamGroupAndTabOfRefMode(duplicationInfo.getDuplicatedTabMode(), refParam.getName());
						ip.removeParameterValue(refParam);
					}
				}
			}
		}
		//delete Arguments from the List of ref config file
		Middleware mwIp = (Middleware)ip ; 
		if(mapArgumentCloned.get(tabName) != null) {
			List<RefConfigFile> refConfigFiles = mwIp.getListOfRefConfigFiles();
			Map<String, RefConfigFile> map = new HashMap<String, RefConfigFile>();
			for (RefConfigFile refConfigFile : refConfigFiles) {
				map.put(refConfigFile.getName(), refConfigFile);
			}
			Map<String, List<Argument>> map1 = mapArgumentCloned.get(tabName);
			Set<String> keys = map1.keySet();
			for (String key : keys) {
				List<Argument> args = map1.get(key);
				RefConfigFile refConfigFile = map.get(key);
				if (refConfigFile != null) {
					for(Argument arg : args) {
						// Arguments are deleted only when their name starts with tab, underscore,
						// the group parameter base and the index.
						if (arg.getName().startsWith(tabName + "_" + duplicationInfo.getGroupParamNameBase()+ i)) 
							refConfigFile.deleteArgument(arg); 
					}
				}
			}
		}
	}
	
	/**
	 * Method used to get  the no. of duplicated groups based on the 
	 * parameter for duplication Group.
	 * @param tabName
	 * @return
	 */

	private int getNbDuplicatedGroup(String tabName ) {
		// With no entry for the tab, both counts default to 1, so nothing is added or removed. The
		// stored strings always come from String.valueOf, so parsing them cannot fail.
		int nbDuplicatedGroup = 1;
		if (groupNameMap.get(tabName) !=null)
			nbDuplicatedGroup = Integer.parseInt(groupNameMap.get(tabName).get(NEW_VAlUE));

		return nbDuplicatedGroup;
	}

	/**
	 * Method used to get the old no. of duplicated groups based on the 
	 * parameter for duplication Group.
	 * @param tabName
	 * @return
	 */
	private int getOldNbDuplicatedGroup(String tabName ) {
		int nbOldDuplicatedGroup = 1;
		if (groupNameMap.get(tabName) !=null)
			nbOldDuplicatedGroup = Integer.parseInt(groupNameMap.get(tabName).get(OLD_VAlUE)) ;
		return nbOldDuplicatedGroup;	}


	/**
	 *  This method is used to duplicate the single line argument for Init calls.
	 * @param refParameters The cloned refParameters.
	 * @param duplicationInfo
	 * @return
	 */
	private Map<String, List<Argument>> addArgumentToRefConfigFile(List<RefParameter> refParameters ,DuplicationUtils duplicationInfo, int i, String tabName) {
		List<String> refParamNames = new ArrayList<String>();
		Map< String, List<Argument>> map = new HashMap<String, List<Argument>>();
		if(mapArgumentCloned.get(tabName) != null)
			map = mapArgumentCloned.get(tabName);
		for(RefParameter refParam : refParameters) {
			refParamNames.add(refParam.getName());
		}
		String replaceBy = duplicationInfo.getGroupParamNameBase()+ i;
		String key = duplicationInfo.getGroupNameRef();

		if(duplicationInfo.getRefConfigFile()!=null) {
			for(RefConfigFile refConfigFile : ((Middleware)ip).getListOfRefConfigFiles()) {
				List<Argument> listOfArgsCloned = new ArrayList<Argument>();
				if (refConfigFile.getName().contains(tabName) ) {
					List<Argument> args = refConfigFile.getArguments();
					for (Argument arg :args ) {
						Argument argCloned = new Argument(arg); 
						String newName = arg.getName().replace(key,replaceBy);
						argCloned.setName(newName);
						// A renamed argument is kept only if its new name matches one of the
						// cloned reference parameters.
						if(refParamNames.contains(newName))
							listOfArgsCloned.add(argCloned);

					}
				refConfigFile.getArguments().addAll(listOfArgsCloned);
				String refConfigFileName = refConfigFile.getName().replace(duplicationInfo.getTabNameRef(), tabName) ;
				// The argument list is recorded under the config file name with the reference tab
				// part replaced by the target tab. reduceNbDuplicatedGroups later looks files up
				// under that same key.
				if(map.get(refConfigFileName)!=null)
					map.get(refConfigFileName).addAll(listOfArgsCloned);
				else
					map.put(refConfigFileName, listOfArgsCloned);
				}
			}
		}
		return map;
	}



	/**
	 * This method is used to add the ref config Files ( .h .c) and the lib method argument. 
	 * @param duplicationInfo
	 * @param i
	 */
	private void duplicateRefConfigFile(DuplicationUtils duplicationInfo, int i){

		Middleware mwIp = (Middleware)ip ; 
		String replaceBy = duplicationInfo.getMethodNameBase()+ i;
		String key = duplicationInfo.getMethodNameref();
		String groupIdTabname = duplicationInfo.getTabNameBase()+ i ;
		if(duplicationInfo.getRefConfigFile()!=null) {

			// Two modes. Either the matching config files are cloned under the new method name, or
			// renamed arguments are added into the existing files and copies of the origin lib
			// methods are added to every config.
			if(!duplicationInfo.isRefConfigFileMustBeDuplicated()) {
				for (Config config: mwIp.getListOfRefConfigs()) {
					log.debug("config " + config);
					 List<RefConfigFile> listOfRefConfigFileCloned = new ArrayList<RefConfigFile>();
					 for(RefConfigFile refConfigFile : mwIp.getListOfRefConfigFiles()) {
						 for (String refConfig: duplicationInfo.getRefConfigFile()) {
							if (refConfigFile.getName().contains(refConfig + duplicationInfo.getInitialNumber()) ) {
								log.debug("refConfigFile "+ refConfigFile);
								MwFile mwFile = refConfigFile.getFile(); 
								MwFile mwFileCloned = (MwFile)mwFile.clone();
								String name = mwFileCloned.getFullName();
								// File names use the lower-case form of the method names.
								// Conditions and argument names keep the original case.
								mwFileCloned.setName(name.replace(key.toLowerCase(),  replaceBy.toLowerCase()));
								mwFileCloned.setCondition(mwFile.getCondition().replace(key, replaceBy));
								List<Argument> argsCloned = new ArrayList<Argument>();
								List<Argument> args = refConfigFile.getArguments();
								for (Argument arg :args ) 
									 {
									Argument argCloned = new Argument(arg); 
									argCloned.setName(arg.getName().replace(key,replaceBy));
									argsCloned.add(argCloned);
								}
								String newName = refConfigFile.getName().replace(key, replaceBy);
								RefConfigFile refConfigFileCloned = new RefConfigFile(newName , refConfigFile.getTemplate(), mwFileCloned, argsCloned);
								listOfRefConfigFileCloned.add(refConfigFileCloned);
							}
						 }
					}
					 mwIp.getListOfRefConfigFiles().addAll(listOfRefConfigFileCloned);

					log.debug("config.getName() " + config.getName() + "  "  + duplicationInfo.getRefConfig() );
					 // Clone names are registered only in the config named by the duplication
					 // info. The loop stops once that config is reached.
					 if(config.getName().contentEquals(duplicationInfo.getRefConfig())){
						 List<String> configFiles = config.getConfigFileList();
						 for(RefConfigFile  refConfigFile : listOfRefConfigFileCloned) {
							 configFiles.add(refConfigFile.getName());
							 log.debug("refConfigFile " + refConfigFile.getName() + " " +config.getName()) ;
						 }
						 break;
					 }
				}
			}
			else {
				String methodName = duplicationInfo.getMethodNameBase()+ i;
				if(duplicationInfo.getRefConfigFile()!=null) {
					for(RefConfigFile refConfigFile : mwIp.getListOfRefConfigFiles()) {
						for(String refConfig : duplicationInfo.getRefConfigFile()) {
							log.debug("5 Add every RefConfigFile to the RefConfig " + methodName
									+ " " + refConfig +" " + mwIp.getListOfRefConfigFiles().size());
							log.debug("refConfigFile " + refConfigFile.getName() + " " + refConfig );
							if (refConfigFile.getName().equals(refConfig)) {
								List<Argument> addArguments = new ArrayList<Argument>();
								for(Argument arg :refConfigFile.getArguments()) {	
										log.debug("Argu getMethodNameref" +arg.getName() + " "+ duplicationInfo.getMethodNameref());
										if (arg.getName().contains(duplicationInfo.getMethodNameref()) ){
											Argument newArg = new Argument(arg);
											newArg.setName(newArg.getName().replace(duplicationInfo.getMethodNameref(),methodName));
											newArg.setParameterName(newArg.getParameterName().replace(duplicationInfo.getMethodNameref(),methodName));
											newArg.setVariableName(newArg.getVariableName().replace(duplicationInfo.getMethodNameref(),methodName));
											addArguments.add(newArg);
											log.debug("newArg " + newArg.toString());										
									}
								}
								for(Argument addNewArg: addArguments) {
									refConfigFile.addArgument(addNewArg);
									log.debug("addArgument " + addNewArg.toString());
								}
							}
							
						}
					}
				}
				for (Config cfg : mwIp.getListOfRefConfigs()) {
					List<LibMethod> addListLibMethod = new ArrayList<LibMethod>();
					for(LibMethod libMethod : duplicationInfo.getAllLibMethodOriginTab()) {
						LibMethod newLibMethod = libMethod.newLibMethod();
						for(Argument arg : newLibMethod.getArguments()) {
							arg.setName(arg.getName().replace(duplicationInfo.getMethodNameref(),methodName));
							arg.setParameterName(arg.getParameterName().replace(duplicationInfo.getMethodNameref(),methodName));
							arg.setVariableName(arg.getVariableName().replace(duplicationInfo.getMethodNameref(),methodName));
							for (Argument subArg :arg.getArgument()) { 
								subArg.setParameterName(subArg.getParameterName().replace(duplicationInfo.getTabNameRef(),groupIdTabname));
								log.debug("setParameterName " + subArg.toString());
							}
						}
						addListLibMethod.add(newLibMethod);
						log.debug("addListLibMethod " +newLibMethod.toString());
					}
					cfg.addLibMethod(addListLibMethod);
				}	
			}
		}
		log.debug("listOfRefConfigFiles: " + mwIp.getListOfRefConfigFiles());

	}

	/**
	 * Same as updateIpParameters() but keeps the ip refparameter cache disabled during the whole update.
	 */
	public void updateIpParametersWithoutFlushCache() {
		
		if(isRefParamUpdateControlled() && isRefParamUptodate())
			return;
		
		
		
		tabNames.clear();
		ipParameters.clear();
		allIpParameters.clear();
		advancedParamIds.clear();
		paramGroups.clear();
	
		//disable ip cached refparameter to update invisible parameters
		ip.setDisableFlushRefParameterCache(true);
		List<RefParameter> params=ip.getAllRequiredRefParameters();

		List<Parameter> lInvisibleParameters = new ArrayList<Parameter>();

		for (RefParameter refParam:params){
			if (refParam.isVisible()){
				Parameter paramTmp = new Parameter(refParam);
				//if a current param value hasn't an associated block
				//so  set that parameter with new constraint that its value  can't be unchecked
				if( (paramTmp.isIntNumberType() || paramTmp.isListType() || paramTmp.isStringHexType()) && ((ip.isAParameterWithoutCheck(paramTmp.getName(), paramTmp.getId()))))
								paramTmp.setHasCheck(false);

				if(!paramTmp.isUniqueElementListType())
					paramTmp.setCurrentValue(ip.getParameterDisplayValue(refParam));

				if (!paramTmp.hasValidValue()){
					String s=ip.getComment(refParam.getName(), ip.getParameterDisplayValue(refParam));
					if(!s.trim().isEmpty())paramTmp.setCurrentNonValidValueComment(s);
					else paramTmp.setCurrentNonValidValueComment(ip.getParameterDisplayValue(refParam));
				}

				ipParameters.add(paramTmp);
				allIpParameters.add(paramTmp);

				String group = refParam.getGroup();
				if (!paramGroups.contains(group))
					paramGroups.add(group);
					
				String tabName = paramTmp.getTabName();
				if (!tabNames.contains(tabName))
					tabNames.add(tabName);
					
				String paramUniqueId = paramTmp.getUniqueId();
				if ((paramTmp.getConfigurationMode().equalsIgnoreCase("advanced"))&&(!advancedParamIds.contains(paramUniqueId)))
					advancedParamIds.add(paramUniqueId);
				
				//If the parameter is a shared parameter, set its value in platform components 
				if (isSharedParameter(paramTmp)){
					setParameter(paramTmp);
				}
			}else{

				String defaultValue=refParam.getDefaultValue();

				String min=refParam.getMinString();
				String max=refParam.getMaxString();

				ip.setFire(false);

				if (refParam.getPossibleValues().size() == 1){
					ip.setParameterValue(refParam,refParam.getPossibleValues().get(0).getValue(),refParam.getId());
				}else{
						if(!ip.isParameterConfigured(refParam.getName(),refParam.getId())){
							//no value so we set default value to avoid no value for the current mode.
							ip.setParameterDisplayValue(refParam.getName(),refParam.getId(),refParam.getDefaultValue());
						}
						else if (!ip.getName().equals("RCC")&&defaultValue!=null && min!=null && max!=null && min.equals(max) && min.equals(defaultValue)){
							//special case when we have an invisible param with only one value so also the default.
							ip.setParameterValue(refParam,refParam.getDefaultValue(),refParam.getId());
						}
						else if (refParam.getDefaultValue()==null){
							//no need to carry the value for that parameter because it will be set by default.
							ip.removeParameterValue(refParam);
						}
				}
				
				//add also invisible parameters
				Parameter paramTmp = new Parameter(refParam);
				paramTmp.setCurrentValue(ip.getParameterDisplayValue(refParam));

				//build list of invisible parameters
				lInvisibleParameters.add(paramTmp);

				ip.setFire(true);
			}
		}
		allIpParameters.addAll(lInvisibleParameters);
		ip.setDisableFlushRefParameterCache(false);
		updateGroups();
		
		if(isRefParamUpdateControlled())
			setRefParamUptodate(true);
		
	}

	// Clones the ref parameters of the origin tab into a new duplicated tab
	private void increaseNbDuplicatedTabsForPdm2Pcm(int i, DuplicationUtils duplicationInfo) {
		List<String> oneRefParam = new ArrayList<String>();
		String groupIdTabname = duplicationInfo.getTabNameBase() + i;
		List<String> semaphoreNames =  new ArrayList<String>();
		Map<RefParameter.ParamValue, String> valueErrorConditions = new HashMap<>();
		for(RefParameter refParam: duplicationInfo.getAllRefParamOriginTab()) {
			semaphoreNames.clear();
			valueErrorConditions.clear();
			String name = refParam.getName();
				// A name that appears more than once in the origin tab is cloned only once per
				// call.
				if (!oneRefParam.contains(name)) {
					String comment = refParam.getComment();
					for (RefParameterSemaphore semaphore : refParam.getSemaphores()) {
						semaphoreNames.add(semaphore.getName().replace(duplicationInfo.getTabNameRef(), groupIdTabname));
					}
					for (RefParameter.ParamValue possibleValue: refParam.getPossibleValues()) {
						if (possibleValue.getErrorCondition() != null) {
							String	 errorCondition = possibleValue.getErrorCondition();
							errorCondition =  errorCondition.replace(duplicationInfo.getTabNameRef(), groupIdTabname);
							valueErrorConditions.put(possibleValue, errorCondition);
						}
					}
					String condition = null;
					// A parameter without a condition ends here with a null condition, so no
					// condition is added to the mode.
					try {
						condition = refParam.getCondition();
						condition = condition.replace(duplicationInfo.getTabNameRef(), groupIdTabname);
					}catch (NullPointerException e) {
						condition = null;
					}
					// Change the Ref parameter name
					String newName = name.replace(duplicationInfo.getTabNameRef(), groupIdTabname);
					List<RefParameter> refpList = ip.cloneRefParameter(name, newName, comment, refParam.getGroup(),
							refParam.getId(), groupIdTabname, duplicationInfo.getTabNameRef(),condition, valueErrorConditions);
	
					// The first element returned by cloneRefParameter is taken as the new clone.
					// It gets the tab id as its id and its semaphores registered with the parser.
					refpList.get(0).setId(groupIdTabname);
					for (int index = 0; index < refpList.get(0).getSemaphores().size(); index++) {
						ip.parser.addSemaphore(refpList.get(0).getSemaphores().get(index).getName(), refpList.get(0).getSemaphores().get(index));
					}
					List<RefValue> values = ip.getParameterRefValue(duplicationInfo.getDuplicatedTabMode(), newName,duplicationInfo.getDuplicatedTabMode());
					ip.addParameterPossibleValuesToRefMode(duplicationInfo.getDuplicatedTabMode(), newName, values);

					if ( condition != null)
						 ip.addConditionToRefMode(duplicationInfo.getDuplicatedTabMode(), newName, condition);
					ip.addParamGroupAndTabToRefMode(duplicationInfo.getDuplicatedTabMode(), newName, refParam.getGroup(), groupIdTabname);
					oneRefParam.add(name);
				}
			}
		oneRefParam.clear();
		
		//Add every RefConfigFile to the RefConfig of the new Tab
		Middleware mwIp = (Middleware)ip ; 
		String methodName = duplicationInfo.getMethodNameBase()+ i;
		
		if(duplicationInfo.getRefConfigFile()!=null) {
			for(RefConfigFile refConfigFile : mwIp.getListOfRefConfigFiles()) {
				if (duplicationInfo.getRefConfigFile().contains(refConfigFile.getName())) {
					List<Argument> addArguments = new ArrayList<Argument>();
					for(Argument arg :refConfigFile.getArguments()) {	
							if (arg.getName().contains(duplicationInfo.getMethodNameref()) ){
								Argument newArg = new Argument(arg);
								newArg.setName(newArg.getName().replace(duplicationInfo.getMethodNameref(),methodName));
								newArg.setParameterName(newArg.getParameterName().replace(duplicationInfo.getMethodNameref(),methodName));
								newArg.setVariableName(newArg.getVariableName().replace(duplicationInfo.getMethodNameref(),methodName));
								addArguments.add(newArg);
							}
					}
					for(Argument addNewArg: addArguments) {
						refConfigFile.addArgument(addNewArg);
					}
				}
			}
			
		}
		//Update Lib calls from the List of ref config files 
		for (Config cfg : mwIp.getListOfRefConfigs()) {
			List<LibMethod> addListLibMethod = new ArrayList<LibMethod>();
			// Each config gets fresh copies of the origin tab's lib methods. Argument names use
			// the new method name. Sub-argument parameter names use the new tab id.
			for(LibMethod libMethod : duplicationInfo.getAllLibMethodOriginTab()) {
				LibMethod newLibMethod = libMethod.newLibMethod();
				for(Argument arg : newLibMethod.getArguments()) {
					arg.setName(arg.getName().replace(duplicationInfo.getMethodNameref(),methodName));
					arg.setParameterName(arg.getParameterName().replace(duplicationInfo.getMethodNameref(),methodName));
					arg.setVariableName(arg.getVariableName().replace(duplicationInfo.getMethodNameref(),methodName));
					for (Argument subArg :arg.getArgument()) { 
						subArg.setParameterName(subArg.getParameterName().replace(duplicationInfo.getTabNameRef(),groupIdTabname));
					}
				}
				addListLibMethod.add(newLibMethod);
			}
			cfg.addLibMethod(addListLibMethod);
		}
	}

	
}
