package com.tortelix.viewer.perspective;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * A data object representing a perspective
 */
public class PerspectiveData implements Serializable {
	
	/**
	 * Existing perspective files deserialize only while this value and the field layout stay
	 * compatible. Otherwise readFromFile returns null.
	 */
	private static final long serialVersionUID = 4427326526635048206L;
	
	/**
	 * Not serialized, so readFromFile always returns data with a null file.
	 */
	private transient File file;
	
	private String name;
	
	private Rectangle bounds;
	
	private boolean maximized;
	
	private boolean docked;

	private String description;

	
	/**
	 * Get the value of file
	 * @return Value of file.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Set the value of file.
	 * @param v  Value to assign to file.
	 */
	public void setFile(File  v) {
		this.file = v;
	}
	
	/**
	 * Get the value of name
	 * @return Value of name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the value of name.
	 * @param v  Value to assign to name.
	 */
	public void setName(String  v) {
		this.name = v;
	}
	
	public Rectangle getBounds(){
		return bounds;
	}
	
	public void setBounds(Rectangle b) {
		this.bounds = b;
	}

	public boolean isMaximized() {
		return maximized;
	}

	public void setMaximized(boolean maximized) {
		this.maximized = maximized;
	}

	public boolean isDocked() {
		return docked;
	}

	public void setDocked(boolean docked) {
		this.docked = docked;
	}

	/**
	 * Get the value of description.
	 * @return value of description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the value of description.
	 * @param description Value to assign to description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns null on any I/O or class-resolution failure instead of throwing. The whole file is
	 * buffered first, sized by its length.
	 */
	public static PerspectiveData readFromFile( File file ) {
			FileInputStream fis = null;
			ByteArrayInputStream bais = null;
			ObjectInputStream ois = null;
			PerspectiveData rv = null;
		
			try {
				fis = new FileInputStream(file);
				
				byte[] buf = new byte[(int)file.length()];
				fis.read(buf);
				
				bais = new ByteArrayInputStream(buf);
				ois = new ObjectInputStream(bais) {
					// Only PerspectiveData and Rectangle may be resolved; any other class fails
					// with InvalidClassException, which leads to a null result. A new field of
					// another object type must be allowed here.
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String className = desc.getName();
						if ( !PerspectiveData.class.getName().equals(className)
								&& !Rectangle.class.getName().equals(className) ) {
							throw new InvalidClassException(className, "Unexpected class in perspective file");
						}
						return super.resolveClass(desc);
					}
				};
				rv = (PerspectiveData) ois.readObject();
			} catch (IOException e) {

			} catch (ClassNotFoundException e) {

			} finally{
				
				// Each close is guarded separately so that one failure does not skip the rest. fis
				// is closed on its own because it is not wrapped by ois.
				if ( ois != null ) {
					try {
						ois.close();
					} catch (IOException e1) {
						
					}
				}
				if ( fis != null ) {
					try {
						fis.close();
					} catch (IOException e1) {
						
					}
				}
				if ( bais != null ) {
					try {
						bais.close();
					} catch (IOException e) {
						
					}
				}
			}

		return rv;
	}
}
