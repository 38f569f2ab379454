package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/**
 * The Class ReportFolderStructureGeneratorFactory.
 */
public class ReportFolderStructureGeneratorFactory implements
		ObjectFactory, Initializable, Configurable, Serviceable {

	/**
	 * The <em>empty constructor</em>.
	 */
	public ReportFolderStructureGeneratorFactory() {
	}

	/**
	 * The <em>full constructor</em>.
	 * @param objectFactoryService the object factory service
	 */
	public ReportFolderStructureGeneratorFactory(ObjectFactoryService objectFactoryService) {
		// The service must be set before initialize(), because initialize registers with it.
		this.objectFactoryService = objectFactoryService;
		initialize();
	}

	/**
	 * Setup a {@link ServiceManager} which will be used to lookup all service 
	 * components.
	 * @see org.apache.avalon.framework.service.Serviceable#service(org.apache.avalon.framework.service.ServiceManager)
	 */
	public void service(ServiceManager serviceManager)
			throws ServiceException {
		// Avalon calls service before initialize. Without this call, objectFactoryService stays
		// null for the empty constructor.
		objectFactoryService = (ObjectFactoryService) serviceManager
 			.lookup(ObjectFactoryService.ROLE);		
	}

	/**
	 * @see org.apache.avalon.framework.activity.Initializable#initialize()
	 */
	public void initialize() {
		// Registers this factory under the post-processor name with the "default" key.
		objectFactoryService.register(
				"ReportPostProcessor_ReportFolderStructureGenerator", "default",
				this);
	}

	/**
	 * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
	 */
	public void configure(Configuration configurations)
			throws ConfigurationException {
	}
	
	/**
	 * @see com.sellenia.factory.ObjectFactory#createObject(java.lang.String)
	 */
	public Object createObject(String configuration) {
		// The configuration argument is not read. Every report created shares this factory's
		// sharedConfig instance.
		PostFolderReport postFolderReport = new PostFolderReport(sharedConfig);
		postFolderReport.setObjectFactoryService(objectFactoryService);
		return postFolderReport;
	}
	
	/** The object factory service used by this instance. */
	protected ObjectFactoryService objectFactoryService;
	
	/** The shared configuration between {@link ReportFolderStructureGeneratorFactory} and
	 * {@link PostFolderReport}. */
	protected Constants sharedConfig = new Constants();
}
