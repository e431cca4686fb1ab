/*
 * Keeps a single integer SE state in a small XML file under Constants.XML_DIR. createXmlFile
 * writes the first document, with state 0, only when the file does not yet exist, so it must run
 * before the other two methods. getSEState and setSEState parse the file through
 * Constants.XML_PATH_URI and work on the text of the first se-state element. setSEState then
 * writes the whole DOM back over Constants.XML_PATH. Every failure is caught and printed, not
 * thrown.
 */
package net.sourceforge.gallarel.commons;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {
	public static void createXmlFile(){
		File file = new File(Constants.XML_DIR);
		try {
			if(!file.exists()){
				file.mkdirs();
			}
			file = new File(Constants.XML_PATH);
			// createNewFile returns false for an existing file, so a stored state is never reset
			// to 0 here.
			if(file.createNewFile()){
				FileOutputStream fos = new FileOutputStream(file);
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(fos, "UTF-8");
				// The encoding comes from setOutput, and true marks the document standalone.
				serializer.startDocument(null, true);
				//根节点
				serializer.startTag(null, "config");
				
				//children
				serializer.startTag(null, "se-state");
				serializer.text("0");
				serializer.endTag(null, "se-state");
				
				//全部结束，根节点
				serializer.endTag(null, "config");
				
				serializer.endDocument();
				serializer.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询xml中SE状态
	 * @return SE状态，读取失败时为-1
	 */
	public static int getSEState(){
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		int seState = -1;
		try {
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document dc = db.parse(Constants.XML_PATH_URI);
			NodeList tag_se_status = dc.getElementsByTagName("se-state");
			// A missing or empty se-state element gives a null here. The exception that follows,
			// like a non-numeric value, leaves seState at -1.
			Node child_node = tag_se_status.item(0).getFirstChild();
			String name = child_node.getNodeValue();
			seState = Integer.parseInt(name);
		} catch(Exception e){
			e.printStackTrace();
		}
		return seState;
	}
	
	/**
	 * 获取XML解析器，需要分别获取到<config节点、></config>中的<se-state节点、</se-state>中的节点值，修改SE状态，
	 * 写入XML文件
	 * @param state
	 */
	public static void setSEState(int state){
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document dc = db.parse(Constants.XML_PATH_URI);
			NodeList tag_draw_interval = dc.getElementsByTagName("se-state");
			Node child_node = tag_draw_interval.item(0).getFirstChild();
			// Only the text node changes; the rest of the tree is written back as parsed.
			child_node.setNodeValue("" + state);

			// 将DOM树再写入文件中
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			DOMSource source = new DOMSource(dc);
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// The file is overwritten in full with the serialized tree.
			FileOutputStream out = new FileOutputStream(Constants.XML_PATH);
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
