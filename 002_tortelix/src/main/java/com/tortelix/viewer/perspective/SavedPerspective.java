/*
 * Holds a window layout (bounds plus maximized, minimized and pinned flags) together with a name
 * and description, and reads one back from a Java-serialized file. readFromFile loads the whole
 * file into memory, deserialises it through a stream that resolves only this class and Rectangle,
 * and returns null rather than throwing when reading fails.
 */
package com.tortelix.viewer.perspective;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * A saved layout of the application with a name and a description that
 * can be read back from a file.
 */
public class SavedPerspective implements Serializable
{
	private static final long serialVersionUID = 4427326526635048206L;
	private Rectangle bounds;
	private boolean maximized;
	private boolean minimized;
	private boolean pinned;
	private String description;
	private String name;
	/**
	 * Transient, so it is not serialized; a perspective returned by readFromFile has a null file
	 * until setFile is called.
	 */
	private transient File file;
	
	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public void setBounds(Rectangle bounds)
	{
		this.bounds = bounds;
	}

	public boolean isMaximized()
	{
		return maximized;
	}

	public void setMaximized(boolean maximized)
	{
		this.maximized = maximized;
	}

	public boolean isMinimized()
	{
		return minimized;
	}

	public void setMinimized(boolean minimized)
	{
		this.minimized = minimized;
	}

	public boolean isPinned()
	{
		return pinned;
	}

	public void setPinned(boolean pinned)
	{
		this.pinned = pinned;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	

	/**
	 * Returns null when the file cannot be opened or read, holds a class other than the two
	 * allowed ones, or names a class that cannot be loaded; every stream opened is closed in
	 * finally, and close failures are ignored.
	 */
	public static SavedPerspective readFromFile(File f)
	{
		FileInputStream fis = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		Object obj = null;
		
		try
		{
			fis = new FileInputStream(f);
			byte[] bytes = new byte[(int) f.length()];
			fis.read(bytes);
			bais = new ByteArrayInputStream(bytes);
			ois = createPerspectiveInputStream(bais);
			obj = ois.readObject();
		}
		catch (IOException e)
		{
			// File could not be read so display defaults.
		}
		catch (ClassNotFoundException e)
		{
			
		}
		finally
		{
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (IOException e)
				{
				}
			}

			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
				}
			}
			
			if (bais != null)
			{
				try
				{
					bais.close();
				}
				catch (IOException e)
				{
				}
			}


		}
		
		return (SavedPerspective) obj;
	}

	private static ObjectInputStream createPerspectiveInputStream(InputStream in) throws IOException
	{
		return new ObjectInputStream(in)
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String className = desc.getName();
				// Each class descriptor is checked by fully qualified name before loading; any
				// class other than these two aborts with InvalidClassException, an IOException
				// that readFromFile turns into null.
				if (!SavedPerspective.class.getName().equals(className)
						&& !Rectangle.class.getName().equals(className))
				{
					throw new InvalidClassException(className, "Unexpected class in perspective file");
				}
				return super.resolveClass(desc);
			}
		};
	}

}
