/*
 * Maps Parcelable beans to and from JSON and SQLite rows through reflection. Each concrete
 * subclass must first be registered with init, which gathers its instance fields up to BaseBean
 * and pairs each with set, get or is methods, caching them in three static maps keyed by class.
 * parseJSON, asJSON, parseCursor and asContentValues then walk the cached field list and call the
 * cached accessors, with the JSON, Database, ExcludeField, Identity, BeanClass and CollectionField
 * annotations renaming, skipping or typing fields. Nested beans and collections recurse through
 * the same methods, and a reflection failure on one field is printed and that field skipped.
 */
package com.pridevel;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pridevel.annotation.BeanClass;
import com.pridevel.annotation.CollectionField;
import com.pridevel.annotation.Database;
import com.pridevel.annotation.ExcludeField;
import com.pridevel.annotation.Identity;
import com.pridevel.annotation.JSON;
import com.pridevel.util.JSONUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract root of all mapped beans; subclasses supply the Parcelable part, and the lint
 * suppression covers the CREATOR field this class does not declare itself.
 */
@SuppressLint("ParcelCreator")
public abstract class BaseBean implements Parcelable {
	
	/**
	 * Accessor prefixes; a method matches a field when its name equals prefix plus field name,
	 * ignoring case.
	 */
	private static final String SET = "set";
	
	private static final String GET = "get";

	private static final String IS = "is";
	
	/**
	 * Per-class caches shared by all instances; every mapping method looks up its class here, so a
	 * class must be registered before use.
	 */
	protected static HashMap<Class<? extends BaseBean>, HashMap<Field, Method>> mapGetters = new HashMap<Class<? extends BaseBean>, HashMap<Field, Method>>();
	protected static HashMap<Class<? extends BaseBean>, HashMap<Field, Method>> mapSetters = new HashMap<Class<? extends BaseBean>, HashMap<Field, Method>>();
	protected static HashMap<Class<? extends BaseBean>, ArrayList<Field>> mapFields = new HashMap<Class<? extends BaseBean>, ArrayList<Field>>();
	
	/**
	 * Clears all three caches before registering, so each call replaces the registry and classes
	 * left out of a later call lose their mappings.
	 */
	public static void init( Class<? extends BaseBean>... arrayClasses ){
		mapGetters.clear();
		mapSetters.clear();
		mapFields.clear();
		for( Class<? extends BaseBean> clazz : arrayClasses ){
			initClass( clazz );
		}
	}
	
	/**
	 * Two beans are equal when their full JSON text, without root tag, matches; a JSONException
	 * during serialization yields false, and non-beans are never equal.
	 */
	@Override
	public boolean equals( Object other ) {
		boolean blnEquals = false;
		
		if( other instanceof BaseBean ){
			try {
				blnEquals = 	asJSON().toString().equals( ( (BaseBean) other ).asJSON().toString() );
			} catch (JSONException e) {
			}
		}
		return blnEquals;
	}
	
	/**
	 * Trims only to test the first character and parses the original text; returns a JSONObject
	 * for "{...}", a JSONArray for "  [1,2]", and null for empty text, any other leading character
	 * or a parse failure.
	 */
	protected Object createJSON( String strJSON ){
		Object objJSON = null;
		
		if( !TextUtils.isEmpty( strJSON ) ){
			String strFixed = strJSON.trim();
			if( strFixed.startsWith( "{" ) ){
				try {
					objJSON = new JSONObject( strJSON );
				} catch (JSONException e) {
				}
			} else if( strFixed.startsWith( "[" ) ){
				try {
					objJSON = new JSONArray( strJSON );
				} catch (JSONException e) {
				}
			}
		}
		
		return objJSON;
	}
	/**
	 * Maps are stored before scanning because isFieldMethod reads mapSetters and mapGetters for
	 * this class to stop at the first match. Field "active" with methods setActive and isActive
	 * yields one setter and one getter. Parameter types are not checked, so any method with a
	 * matching name is taken.
	 */
	protected static void initClass( Class<? extends BaseBean> clazz ){
		HashMap<Field, Method> mapGetter = new HashMap<Field, Method>();
		HashMap<Field, Method> mapSetter = new HashMap<Field, Method>();
		ArrayList<Field> listFields = new ArrayList<Field>();
		mapGetters.put( clazz, mapGetter );
		mapSetters.put( clazz, mapSetter );
		mapFields.put( clazz, listFields );
		
		HashSet<Field> fields = getInheritedFields( clazz );
		HashSet<Method> methods = getInheritedMethods( clazz );

		for( Field field : fields ){
			// Keeps only instance fields that are not excluded, not enum constants and not a
			// Parcelable.Creator.
			if( !field.isAnnotationPresent( ExcludeField.class ) && 
					!field.isEnumConstant() && 
					! Modifier.isStatic( field.getModifiers() ) &&
					!field.getType().equals( Parcelable.Creator.class ) ){
				listFields.add( field );
				HashSet<Method> toRemoveMethods = new HashSet<Method>();
				for( Method method : methods ){
					if( isFieldMethod( clazz, field, method, SET ) ){
						mapSetter.put( field, method );
						toRemoveMethods.add( method );
					} else if( isFieldMethod( clazz, field, method, GET ) ){
						mapGetter.put( field, method );
						toRemoveMethods.add( method );
					} else if( isFieldMethod( clazz, field, method, IS ) ){
						mapGetter.put( field, method );
						toRemoveMethods.add( method );
					}
				}
				// Matched methods are removed after the inner loop, since removing while iterating
				// the set would throw ConcurrentModificationException; this also stops one method
				// from serving two fields.
				methods.removeAll( toRemoveMethods );
				
			}
		}
		
	}
	/**
	 * Collects declared fields, private ones included, of the class and each superclass, stopping
	 * before BaseBean so its own static caches are never scanned.
	 */
	private static HashSet<Field> getInheritedFields( Class<? extends BaseBean> clazz ){
		HashSet<Field> fieldsSet = new HashSet<Field>();
		Field[] basicFields = clazz.getDeclaredFields();
		for( Field field : basicFields ){
			fieldsSet.add( field );
		}
		if( clazz.getSuperclass() != BaseBean.class ){
			fieldsSet.addAll( getInheritedFields( (Class<? extends BaseBean>) clazz.getSuperclass() ) );
		}
		
		return fieldsSet;
	}
	/**
	 * An overriding method and the one it overrides are separate entries here; whichever is
	 * matched first is cached, and invoking either still dispatches to the override.
	 */
	private static HashSet<Method> getInheritedMethods( Class<? extends BaseBean> clazz ){
		HashSet<Method> methodsSet = new HashSet<Method>();
		Method[] basicMethods = clazz.getDeclaredMethods();
		for( Method method : basicMethods ){
			methodsSet.add( method );
		}
		if( clazz.getSuperclass() != BaseBean.class ){
			methodsSet.addAll( getInheritedMethods( (Class<? extends BaseBean>) clazz.getSuperclass() ) );
		}
		return methodsSet;
	}
	/**
	 * Returns false once a method of that kind is cached for the field, so the first match in set
	 * iteration order wins. Example: type "is", field "enabled" gives "isenabled", which matches
	 * "isEnabled" ignoring case.
	 */
	private static boolean isFieldMethod( Class<? extends BaseBean> clazz, Field field, Method method, String strType ){
		if( SET.equals( strType ) && mapSetters.get( clazz ).containsKey( field ) ){
			return false;
		}
		if( (GET.equals( strType ) || IS.equals( strType ) ) && mapGetters.get( clazz ).containsKey( field ) ){
			return false;
		}
		return method.getName().equalsIgnoreCase( strType + field.getName() );
	}
	
	/**
	 * A class-level JSON annotation names a wrapper key: with value "user", input {"user":{...}}
	 * is unwrapped to the inner object; when that key is absent or not an object, the given object
	 * is used as is.
	 */
	public JSONObject getInnerJSON( JSONObject json ){
		JSONObject objJSON = json; 
		if( getClass().isAnnotationPresent( JSON.class ) ){
			objJSON = json.optJSONObject( getClass().getAnnotation( JSON.class ).value() );
			if( objJSON == null ){
				objJSON = json;
			}
		}
		return objJSON;
	}
	
	/**
	 * Fills this bean in place and returns it for chaining; keys missing from the input leave the
	 * field unchanged.
	 */
	public BaseBean parseJSON( JSONObject json ) throws JSONException{
		JSONObject o = getInnerJSON( json );
		Class<? extends BaseBean> clazz = getClass();
		for( Field field : mapFields.get( clazz ) ){
			Object content;
			String name = field.getName();
			// A non-empty field-level JSON value replaces the field name as key.
			if( field.isAnnotationPresent( JSON.class ) && ! TextUtils.isEmpty( field.getAnnotation( JSON.class ).value() ) ){
				name = field.getAnnotation( JSON.class ).value();
			}
			if( o.has( name ) ){
				// A JSON null comes back as JSONObject.NULL, not Java null, so it passes this
				// check and reaches the scalar branch below.
				content = o.opt( name );
				if( content != null ){
					try {
						if( content instanceof JSONObject || content instanceof JSONArray ){
							if (content instanceof JSONObject ){
								if( field.getType().equals( JSONObject.class ) ){
									mapSetters.get( clazz ).get( field ).invoke( this, (JSONObject) content );
								} else if( field.getType().equals( String.class ) ){
									mapSetters.get( clazz ).get( field ).invoke( this, content.toString() );
								} else {
									// Nested object becomes a bean only when getBeanInstance finds
									// a class; otherwise the value is dropped.
									BaseBean bean = getBeanInstance( field );
									if( bean != null ){
										bean.parseJSON((JSONObject) content);
										mapSetters.get( clazz ).get( field ).invoke( this, bean );
									}
								}
							} else if( content instanceof JSONArray ){
								if( field.getType().equals( JSONObject.class ) ){
									// an array is not assigned to a JSONObject field
								} else if( field.getType().equals( JSONArray.class ) ){
									mapSetters.get( clazz ).get( field ).invoke( this, (JSONArray) content );
								} else if( field.getType().equals( String.class ) ){
									mapSetters.get( clazz ).get( field ).invoke( this, content.toString() );
								} else if( field.isAnnotationPresent( CollectionField.class ) ){
									// Each array element is read as an object and parsed into a
									// new instance of the annotation's item class; an unsupported
									// collection type gives null and the field keeps its value.
									Collection<BaseBean> collection = getCollectionInstanse( field );
									if( collection != null ){
									    Class<? extends BaseBean> clazzItem = field.getAnnotation( CollectionField.class ).value();
								    	JSONArray jArray = ((JSONArray) content);
								    	for( int i = 0; i < jArray.length(); i++ ){
								    		JSONObject jItem = jArray.optJSONObject( i );
											if( clazzItem != null ){
												BaseBean bean = clazzItem.newInstance();
												bean.parseJSON( jItem );
												collection.add( bean );
											}
								    	}
								    	mapSetters.get( clazz ).get( field ).invoke( this, collection );
									}
								}
							}
						} else {
							// Scalars are converted by the setter's first parameter type,
							// re-reading the value with a typed opt call so numbers and numeric
							// strings are coerced, with 0 or false as default.
							Method method = mapSetters.get( clazz ).get( field );
							Class<?>[] parameterTypes = method.getParameterTypes();
							if( parameterTypes.length > 0 ){
								Class<?> parameterType = parameterTypes[0];
								if( parameterType.equals( boolean.class ) || parameterType.equals( Boolean.class ) ){
									method.invoke( this, o.optBoolean( name, false ) );
								} else if( parameterType.equals( double.class ) || parameterType.equals( Double.class ) ){
									method.invoke( this, o.optDouble( name, 0 ) );
								} else if( parameterType.equals( float.class ) || parameterType.equals( Float.class ) ){
									try {
										// Goes through the string form: 1.5 becomes "1.5" then
										// 1.5f; text that is not a number sets 0f.
										method.invoke( this, Float.parseFloat( o.optString( name, "0" ) ) );
									} catch( NumberFormatException e){
										method.invoke( this, 0f );
									}
								} else if( parameterType.equals( int.class ) || parameterType.equals( Integer.class ) ){
									if( content.getClass().equals( boolean.class ) || content.getClass().equals( Boolean.class ) ){
										// A boolean stored for an int field maps true to 1 and
										// false to 0.
										method.invoke( this, o.optBoolean( name ) ? 1 : 0 );
									} else {
										method.invoke( this, o.optInt( name ) );
									}
								} else if( parameterType.equals( long.class ) || parameterType.equals( Long.class ) ){
									method.invoke( this, o.optLong( name ) );
								} else if( parameterType.equals( short.class ) || parameterType.equals( Short.class ) ){
									method.invoke( this, (short) o.optInt( name ) );
								} else if( parameterType.equals( String.class ) ){
									String value = o.optString( name );
									// optString turns a JSON null into the text "null", which is
									// stored as an empty string instead.
									if( "null".equals( value ) ){
										value = "";
									}
									method.invoke( this, value );
								} else if( parameterType.equals( JSONObject.class ) ){
									try{
										// Scalar content holding JSON text, such as the string
										// "{\"a\":1}", is parsed into an object; any other text
										// sets an empty object.
										method.invoke( this, new JSONObject( o.getString( name ) ) );
									} catch( Exception e ){
										method.invoke( this, new JSONObject() );
									}
								} else if( parameterType.equals( JSONArray.class ) ){
									try{
										method.invoke( this, new JSONArray( o.getString( name ) ) );
									} catch( Exception e ){
										method.invoke( this, new JSONArray() );
									}
								}
							}
						}
					} catch (IllegalArgumentException e) {
						// Reflection errors are printed per field and the loop continues with the
						// next field.
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return this;
	}
	public static JSONObject mergeAsJSON( BaseBean bean1, BaseBean bean2, boolean includeRootTag ) throws JSONException {
		// Both beans are serialized without root tag and combined by JSONUtils.merge; only bean1's
		// class annotation decides the optional wrapper key.
		JSONObject jObject = JSONUtils.merge( bean1.asJSON( false ), bean2.asJSON( false ) );
		
		Class<? extends BaseBean> clazz = bean1.getClass();
		if( includeRootTag && clazz.isAnnotationPresent( JSON.class ) ){
			String strJSON = clazz.getAnnotation( JSON.class ).value();
			if(! TextUtils.isEmpty(strJSON)){
				jObject = new JSONObject().put( strJSON, jObject );
			}
		}
		
		return jObject;
	}
	/**
	 * With the flag set and a non-empty class JSON value such as "user", the result becomes
	 * {"user":{...}}; an empty value leaves it unwrapped.
	 */
	public JSONObject asJSON( boolean blnIncludeRootTag, String... keys ) throws JSONException {
		JSONObject jObject = asJSON( keys );
		if( blnIncludeRootTag ){
			Class<? extends BaseBean> clazz = getClass();
			if( clazz.isAnnotationPresent( JSON.class ) ){
				String strJSON = clazz.getAnnotation( JSON.class ).value();
				if(! TextUtils.isEmpty(strJSON)){
					JSONObject temp = new JSONObject();
					temp.put( strJSON, jObject );
					jObject = temp;
				}
			}
		}
		return jObject;
	}
	/**
	 * The keys filter matches JSON key names after any field-level rename, not field names; null
	 * or empty keys select every field.
	 */
	private JSONObject asJSON( String... keys ) throws JSONException {
		
		ArrayList<String> keysList = null;
		if( keys != null && keys.length != 0 ){
			keysList = new ArrayList<String>();
			for( String key : keys ){
				keysList.add( key );
			}
		}
		
		JSONObject jsonObject = new JSONObject();
		Class<? extends BaseBean> clazz = getClass();
		for( Field field : mapFields.get( clazz ) ){
			try {
				String name = field.getName();
				if( field.isAnnotationPresent( JSON.class ) && ! TextUtils.isEmpty( field.getAnnotation( JSON.class ).value() ) ){
					name = field.getAnnotation( JSON.class ).value();
				}
				if( keysList == null || keysList.contains( name ) ){
					Object content = mapGetters.get( clazz ).get( field ).invoke( this );
					// Anything that is neither a bean nor a collection is written directly.
					if( content instanceof JSONObject || content instanceof JSONArray || !(content instanceof BaseBean || content instanceof Collection ) ){
						if( content instanceof String ){
							try{
								// Strings holding JSON are embedded as structures: "{\"a\":1}"
								// becomes a nested object, "[1]" an array, and "abc" stays a
								// string.
								content = new JSONObject( (String) content );
							} catch( JSONException e ){
								try{
									content = new JSONArray( (String) content );
								} catch( JSONException ee ){
									// not JSON, kept as plain string
								}
							}
						}
						// A null value makes JSONObject.put remove the key, so null fields are
						// left out of the output.
						jsonObject.put( name, content );
					} else if( content instanceof BaseBean ){
						// Nested beans keep their own root tag; parseJSON undoes it through
						// getInnerJSON, so a round trip restores them.
						jsonObject.put( name, ( (BaseBean)content ).asJSON( true ) );
					} else if( content instanceof Collection ){
						@SuppressWarnings("unchecked") Collection<BaseBean> list = (Collection<BaseBean>) content;
						JSONArray array = new JSONArray();
						// Each element is cast to BaseBean and serialized with its root tag.
						for( BaseBean bean : list ){
							array.put( bean.asJSON(true) );
						}
						jsonObject.put( name, array );
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
	/**
	 * Hook for related rows; this base version returns null, so the cascading branches below set
	 * nothing unless a subclass supplies a cursor.
	 */
	protected Cursor getFieldCursor( Field field ){
		return null;
	}
	/**
	 * Reads only the row the caller has already positioned the cursor on, without cascading.
	 */
	public BaseBean parseCursor( Cursor cursor ){
		return parseCursor( cursor, false );
	}
	/**
	 * Column names come from the field name or the Database annotation value; a column absent from
	 * the cursor (index -1) leaves the field unchanged.
	 */
	private BaseBean parseCursor( Cursor cursor, boolean blnCascade ){
		Class<? extends BaseBean> clazz = getClass();
		for( Field field : mapFields.get( clazz ) ){
			String name = field.getName();
			if( field.isAnnotationPresent( Database.class ) ){
				name = field.getAnnotation( Database.class ).value();
			}
			try {
				Class<?> returnType = field.getType();
				int index = cursor.getColumnIndex( name );
				if( index != -1 ){
					if( field.isAnnotationPresent( Database.class ) && field.getAnnotation( Database.class ).saveAsString() ){
						try {
							// Text columns saved as strings are parsed back: JSON fields receive
							// the object or array, or null when the text is empty or invalid, and
							// bean fields are filled only when the text is an object.
							Object jsonObject = createJSON( cursor.getString( index ) );
							if( field.getType().equals( JSONObject.class ) || field.getType().equals( JSONArray.class ) ){
								mapSetters.get( clazz ).get( field ).invoke( this, jsonObject );
							} else {
								BaseBean bean = getBeanInstance( field );
								if( bean != null && jsonObject instanceof JSONObject ){
									bean.parseJSON((JSONObject) jsonObject);
									mapSetters.get( clazz ).get( field ).invoke( this, bean );
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						BaseBean bean = getBeanInstance( field );
						if( bean != null) {
							if( blnCascade ){
								Cursor c = getFieldCursor( field );
								if( c != null ){
									if( c.moveToFirst() ){
										bean.parseCursor( c, blnCascade );
										mapSetters.get( clazz ).get( field ).invoke( this, bean );
									}
									c.close();
								}
							}
						} else if( field.getType().equals( Collection.class ) || field.getType().isAnnotationPresent( CollectionField.class ) ){
							if( blnCascade ){
								Collection<BaseBean> collection = getCollectionInstanse( field );
								Class<? extends BaseBean> clazzItem = field.getAnnotation( CollectionField.class ).value();
								Cursor c = getFieldCursor( field );
								if( c != null ){
									while( c.moveToFirst() ){
										BaseBean achatItem = clazzItem.newInstance();
										achatItem.parseCursor( c, blnCascade );
										collection.add( achatItem );
									}
									c.close();
								}
								mapSetters.get( clazz ).get( field ).invoke( this, collection );
							}
						} else {
							// Unlike parseJSON, the conversion here follows the field's declared
							// type, and each read falls back to a zero, false or null default when
							// the cursor call throws.
							Method method = mapSetters.get( clazz ).get( field );
							if( returnType.equals( byte[].class ) || returnType.equals( Byte[].class ) ){
								try {
									method.invoke( this, cursor.getBlob( index ) );
								} catch( Exception e ){
									method.invoke( this, (byte[]) null );
								}
							} else if( returnType.equals( double.class ) || returnType.equals( Double.class ) ){
								try {
									method.invoke( this, cursor.getDouble( index ) );
								} catch( Exception e ){
									method.invoke( this, 0.d );
								}
							} else if( returnType.equals( float.class ) || returnType.equals( Float.class ) ){
								try {
									method.invoke( this, cursor.getFloat( index ) );
								} catch( Exception e ){
									method.invoke( this, 0.f );
								}
							} else if( returnType.equals( int.class ) || returnType.equals( Integer.class ) ){
								try {
									method.invoke( this, cursor.getInt( index ) );
								} catch( Exception e ){
									method.invoke( this, 0 );
								}
							} else if( returnType.equals( long.class ) || returnType.equals( Long.class ) ){
								try {
									method.invoke( this, cursor.getLong( index ) );
								} catch( Exception e ){
									method.invoke( this, 0l );
								}
							} else if( returnType.equals( short.class ) || returnType.equals( Short.class ) ){
								try {
									method.invoke( this, cursor.getShort( index ) );
								} catch( Exception e ){
									method.invoke( this, (short) 0 );
								}
							} else if( returnType.equals( boolean.class ) || returnType.equals( Boolean.class ) ){
								// asContentValues stores a boolean as 1 or 0.
								try {
									method.invoke( this, cursor.getInt( index ) != 0 );
								} catch( Exception e ){
									method.invoke( this, false );
								}
							} else if( returnType.equals( String.class ) ){
								try {
									method.invoke( this, cursor.getString( index ) );
								} catch( Exception e ){
									method.invoke( this, (String) null );
								}
							}
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		return this;
	}
	public ContentValues asContentValues(){
		// Builds one row, skipping Identity fields; column names follow the same rule as
		// parseCursor so values read back into the same fields.
		ContentValues contentValues = new ContentValues();
		Class<? extends BaseBean> clazz = getClass();
		for( Field field : mapFields.get( clazz ) ){
			if( !field.isAnnotationPresent( Identity.class ) ){
				try {
					String name = field.getName();
					if( field.isAnnotationPresent( Database.class ) ){
						name = field.getAnnotation( Database.class ).value();
					}
					Object content = mapGetters.get( clazz ).get( field ).invoke( this );
					
					// Fields saved as strings store a bean as its JSON text without root tag and a
					// JSON object or array as its text; any other value of such a field is not
					// written.
					if( field.isAnnotationPresent( Database.class ) && field.getAnnotation( Database.class ).saveAsString() ){
						if( content instanceof BaseBean ){
							try {
								contentValues.put( name, ( (BaseBean)content ).asJSON().toString() );
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if( content instanceof JSONObject || content instanceof JSONArray ){
							contentValues.put( name, content.toString() );
						}
						continue;
					} else if( content instanceof JSONObject || content instanceof BaseBean || content instanceof Collection ){
						continue;
					}
					Class<?> returnType = field.getType();
					// A null value is written as SQL NULL so the column is cleared rather than
					// left out.
					if( content == null ){
						contentValues.putNull( name );
					} else if( returnType.equals( byte.class ) || (content instanceof Byte) ){
						contentValues.put( name, (Byte) content );
					} else if( returnType.equals( byte[].class ) ){
						contentValues.put( name, (byte[]) content );
					} else if( content instanceof Byte[] ){
						// Boxed bytes are copied into a primitive array, so {1, 2} is stored as
						// the byte[] {1, 2}.
						byte[] bytes = new byte[ ((Byte[]) content).length ];
						for( int i = 0; i < bytes.length; i++ ){
							bytes[i] = ((Byte[]) content)[i];
						}
						contentValues.put( name, bytes );
					} else if( returnType.equals( double.class ) || (content instanceof Double) ){
						contentValues.put( name, (Double) content );
					} else if( returnType.equals( float.class ) || (content instanceof Float) ){
						contentValues.put( name, (Float) content );
					} else if( returnType.equals( int.class ) || (content instanceof Integer) ){
						contentValues.put( name, (Integer) content );
					} else if( returnType.equals( long.class ) || (content instanceof Long) ){
						contentValues.put( name, (Long) content );
					} else if( returnType.equals( short.class ) || (content instanceof Short) ){
						contentValues.put( name, (Short) content );
					} else if( returnType.equals( boolean.class ) || (content instanceof Boolean) ){
						contentValues.put( name, (Boolean) content );
					} else if( content instanceof String ){
						contentValues.put( name, (String) content );
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return contentValues;
	}
	/**
	 * Prefers the class named on the field's BeanClass annotation; failing that, a declared type
	 * itself annotated with BeanClass is instantiated; otherwise null means the field is not a
	 * nested bean. Creation uses the no-argument constructor, and its exceptions reach the
	 * callers' catch blocks.
	 */
	private BaseBean getBeanInstance( Field field ) throws InstantiationException, IllegalAccessException {
		BaseBean bean = null;
		if( field.isAnnotationPresent( BeanClass.class ) && !"".equals( field.getAnnotation( BeanClass.class ).value() ) ) {
			bean = field.getAnnotation( BeanClass.class ).value().newInstance();
		} else if( field.getType().isAnnotationPresent( BeanClass.class ) ){
			bean = (BaseBean) field.getType().newInstance();
		}
		return bean;
	}
	/**
	 * Only the exact concrete types listed are created; a field declared as List, Set or
	 * Collection gets null. TreeSet and PriorityQueue are created without a comparator, so their
	 * elements must implement Comparable for add to succeed.
	 */
	@SuppressWarnings("unchecked")
	private Collection<BaseBean> getCollectionInstanse( Field field ) throws InstantiationException, IllegalAccessException {
		Collection<BaseBean> collection = null;
		
		if( field.getType().equals( ArrayList.class ) ) {
			collection = (ArrayList<BaseBean>) field.getType().newInstance();
		} else if( field.getType().equals( LinkedList.class ) ) {
			collection = (LinkedList<BaseBean>) field.getType().newInstance();
		} else if( field.getType().equals( TreeSet.class ) ) {
			collection = (TreeSet<BaseBean>) field.getType().newInstance();
		} else if( field.getType().equals( Vector.class ) ) {
			collection = (Vector<BaseBean>) field.getType().newInstance();
		} else if( field.getType().equals( HashSet.class ) ) {
			collection = (HashSet<BaseBean>) field.getType().newInstance();
		} else if( field.getType().equals( LinkedHashSet.class ) ) {
			collection = (LinkedHashSet<BaseBean>) field.getType().newInstance();
		} else if( field.getType().equals( PriorityQueue.class ) ) {
			collection = (PriorityQueue<BaseBean>) field.getType().newInstance();
		}
		return collection;
	}
}
