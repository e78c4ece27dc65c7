/*
 * Creates an Aranea message from a JMS message by reading its namespace and type and handing it to
 * the factory registered for that pair. On the first lookup, the extension registry's elements for
 * the message factory extension point are read into a two-level map from namespace to type to
 * descriptor. Each descriptor creates its factory class only when first asked and then keeps it.
 * createMessage throws when no factory is registered for the pair or the factory fails to
 * instantiate; that failure is also logged.
 */
package net.dratebex.aranea.internal.core.messages;

import java.util.HashMap;

import javax.jms.Message;

import net.dratebex.aranea.core.messages.AraneaMessage;
import net.dratebex.aranea.core.messages.AraneaMessageCreationException;
import net.dratebex.aranea.core.messages.AraneaMessageFactory;
import net.dratebex.aranea.internal.core.AraneaSharedLoggers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Dispatches each message to the factory registered for its namespace and type through the
 * "net.dratebex.aranea.core.messageFactory" extension point.
 */
public class AraneaDefaultMessageFactory extends AraneaMessageFactory {
	/**
	 * Holds one extension element's attributes and the type names from its "messageType" children;
	 * the factory object is not created until it is requested.
	 */
	private static class MessageFactoryDescriptor {
		private final String fNamespace;
		private final String fName;
		private final String fId;
		private final IConfigurationElement fElement;
		private final String[] fTypes;
		/**
		 * Null until getMessageFactory first succeeds; afterwards the same instance serves every
		 * message routed to this descriptor.
		 */
		private AraneaMessageFactory fMessageFactory;

		public MessageFactoryDescriptor(IConfigurationElement element) {
			fElement = element;
			fNamespace = element.getAttribute("namespace");
			fName = element.getAttribute("name");
			fId = element.getAttribute("id");
			
			IConfigurationElement[] types = element.getChildren("messageType");
			fTypes = new String[types.length];
			for (int i = 0; i < types.length; i++) {
				fTypes[i] = types[i].getAttribute("name");
			}
		}
		
		public AraneaMessageFactory getMessageFactory() throws CoreException {
			if (fMessageFactory == null) {
				// Instantiates the class named by the element's "class" attribute; on failure
				// CoreException propagates and the field stays null, so the next call tries again.
				fMessageFactory = (AraneaMessageFactory) fElement.createExecutableExtension("class");
			}
			
			return fMessageFactory;
		}
		
		public String getName() {
			return fName;
		}
		
		public String getNamespace() {
			return fNamespace;
		}
		
		public String[] getTypes() {
			return fTypes;
		}
		
		public String getId() {
			return fId;
		}
	}
	
	/**
	 * Built lazily by getMessageFactoryDescriptors; the outer key is the namespace and the inner
	 * key is the type name.
	 */
	private HashMap<String, HashMap<String, MessageFactoryDescriptor>> fMessageFactoryDescriptors;
	
	@Override
	public AraneaMessage createMessage(Message message) throws AraneaMessageCreationException {
		String namespace = getNamespace(message);
		String type = getType(message);
		AraneaMessageFactory factory = getMessageFactory(namespace, type);
		
		// A null factory means either that nothing is registered for the pair or that
		// instantiation failed.
		if (factory == null) {
			throw new AraneaMessageCreationException("Could not find a aranea message factory for message of type <"+type+"> in namespace <"+namespace+">");
		}

		return factory.createMessage(message);
	}
	
	private AraneaMessageFactory getMessageFactory(String namespace, String type) {
		HashMap<String, HashMap<String, MessageFactoryDescriptor>> namespaces = getMessageFactoryDescriptors();
		HashMap<String, MessageFactoryDescriptor> types = namespaces.get(namespace);
		
		if (types == null) {
			return null;
		}
		
		MessageFactoryDescriptor descriptor = types.get(type);
		
		if (descriptor == null) {
			return null;
		}
		
		// An instantiation failure is logged and turned into null, so createMessage reports it the
		// same way as a missing registration.
		try {
			return descriptor.getMessageFactory();
		} catch (CoreException e) {
			AraneaSharedLoggers.logError(e);
		}
		
		return null;
	}
	
	/**
	 * Synchronized so that concurrent first callers cannot each build and assign their own map.
	 */
	private synchronized HashMap<String, HashMap<String, MessageFactoryDescriptor>> getMessageFactoryDescriptors() {
		if (fMessageFactoryDescriptors == null) {
			fMessageFactoryDescriptors = new HashMap<String, HashMap<String, MessageFactoryDescriptor>>();

			IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
			IExtensionPoint extension = extensionRegistry.getExtensionPoint("net.dratebex.aranea.core.messageFactory");
			IConfigurationElement[] pointElements = extension.getConfigurationElements();
			
			for (IConfigurationElement element : pointElements) {
				MessageFactoryDescriptor factoryDescriptor = new MessageFactoryDescriptor(element);
				
				// Several elements may share a namespace; their types are merged into one inner
				// map.
				HashMap<String, MessageFactoryDescriptor> namespaceFactories = fMessageFactoryDescriptors.get(factoryDescriptor.getNamespace());
				if (namespaceFactories == null) {
					namespaceFactories = new HashMap<String, AraneaDefaultMessageFactory.MessageFactoryDescriptor>();
					fMessageFactoryDescriptors.put(factoryDescriptor.getNamespace(), namespaceFactories);
				}
				
				for (String type : factoryDescriptor.getTypes()) {
					// If two elements declare the same type in one namespace, the one iterated
					// later replaces the earlier: with A and B both listing "status" under "x", a
					// lookup of ("x", "status") returns B.
					namespaceFactories.put(type, factoryDescriptor);
				}
			}
		}
		
		return fMessageFactoryDescriptors;
	}
}
