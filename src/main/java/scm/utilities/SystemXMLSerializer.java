package scm.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

public class SystemXMLSerializer {

/**
 * SystemXMLReader skips the element with this name, comparing without regard to case.
 */
public static String ROOT_ELEMENT_NAME = "LifeCycles";

private static SystemXMLSerializer instance = null;

    /**
    * getInstance
    * @return SystemXMLSerializer
    */

    public static SystemXMLSerializer getInstance() {

        // Created on first use and shared afterwards.
        if (instance == null) {
            instance = new SystemXMLSerializer();
        }

        return instance;
    }


    /**
     * Writes out the life cycle models of the given manager in XML
     * representation.  The XML representation will contain one document
     * element, the root node being the element that is specified as static
     * here - <LifeCycles>, with all the LifeCycleModels nested within.
     * @param systemLifeCycleManager the manager whose models are written
     * @return the serialized XML bytes
     * @throws java.io.IOException
     */
    public byte [ ] writeXML(SystemLifeCycleManager systemLifeCycleManager)
                                throws IOException, Exception {
        // create an empty document, create the root node,
        // and add it to the empty document
        DocumentImpl doc = new DocumentImpl();
        Element root = doc.createElement(ROOT_ELEMENT_NAME);
        doc.appendChild(root);

        ByteArrayOutputStream baos = null;
        try {
            // add all the elements from this System to the document
            LifeCycleModel mod = null;
            Vector models = systemLifeCycleManager.getModels();
            for (int i = 0; i < models.size(); i++) {
                mod = (LifeCycleModel)models.get(i);
                // Each model appends its own elements under the root, in the order returned by
                // getModels.
                mod.writeAsXML(doc, root);
            }

            baos = new ByteArrayOutputStream();

            // UTF-8 with indenting; the XML declaration and comments are kept.
            OutputFormat format = new OutputFormat(doc, "UTF-8", true);
            format.setOmitComments(false);
            format.setOmitDocumentType(false);
            format.setOmitXMLDeclaration(false);
            new XMLSerializer(baos, format).serialize(doc);
            baos.close();

            byte[] resultArray = baos.toByteArray();
            return resultArray;
        }
        catch (Exception e) {

            // Any failure is reported with this fixed message only; the underlying exception is
            // not attached.
            throw new Exception("Failed to serialize system XML");
        }
        finally {
            try {
                // baos is null if the failure came before it was created, and that exception is
                // ignored. Closing a ByteArrayOutputStream has no effect, so a second close is
                // harmless.
                baos.close();
            }
            catch (Exception e) {
                // ignore
            }
        }
    }

    private SystemXMLSerializer() {
    }
}
