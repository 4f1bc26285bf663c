/*
 * Stores notification records in one SQLite table and offers insert, update, delete and several
 * filtered queries over it. The constructor opens the writable database at once, which runs
 * onCreate on first use, and every method then works through that single handle, sl. The query
 * methods append results to a caller-supplied Vector without clearing it and return whether any
 * row matched. Every method logs and rethrows any failure.
 */
package com.rs.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

public class DatabaseSQLite extends SQLiteOpenHelper {
	
	
	Context objContext; 
	SQLiteDatabase sl;
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, losing all stored rows.
	 */
	private static final int VERSION_BASEDATOS = 1;
	private static final String NOMBRE_BASEDATOS = "miproyectopush.db";
	
	
	//Creando la clase DatabasesSQLite
	DatabaseSQLite(Context context){
		// Because the database is opened in the constructor, a failure to create or open it
		// surfaces here rather than at a later query.
		super(context, NOMBRE_BASEDATOS, null, VERSION_BASEDATOS);
		objContext = context; 
		sl = getWritableDatabase();
	}
	
	
	/**
	 * Every column besides _id is nullable; the queries filter by exact value, so a row with a
	 * NULL fue_vista or se_ejecuto matches neither the 0 nor the 1 filters.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Creando la tabla t_notificaciones_push en esta base de datos
		db.execSQL("CREATE TABLE t_notificaciones_push ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "idapp INTEGER,"
				+ "titulo TEXT,"
				+ "texto TEXT,"
				+ "fecha_inicio TEXT,"
				+ "repetir_cada INTEGER,"
				+ "fue_vista INTEGER,"
				+ "se_ejecuto INTEGER,"
				+ "veces_ejecutadas INTEGER"
				+ ");");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("Mensaje: ", "Actualizando la Base de Datos de la version " + oldVersion + "a "
			+ newVersion+", lo cual destruira los datos anteriores");
		
		// IF EXISTS lets the drop succeed even when the table was never created, so onCreate still
		// runs afterwards.
		db.execSQL("DROP TABLE IF EXISTS t_notificaciones_push");
		onCreate(db);
	}
	
	
	
	//Operaciones de Consulta de datos 
	public long insertarNotificacion(String idapp, String titulo, String texto, String finicio, String repetirCada, String fueVista, String seEjecuto, String vecesEjecutadas){
		
		// All values arrive as strings; SQLite's INTEGER affinity stores numeric text such as "5"
		// in the integer columns as the number 5, while non-numeric text stays text.
		ContentValues cv = new ContentValues();
		
		cv.put("idapp", idapp);
		cv.put("titulo", titulo);
		cv.put("texto", texto);
		cv.put("fecha_inicio", finicio);
		cv.put("repetir_cada", repetirCada);
		cv.put("fue_vista", fueVista);
		cv.put("se_ejecuto", seEjecuto);
		cv.put("veces_ejecutadas", vecesEjecutadas);
		
		// Returns the new row's _id, or -1 on failure, since SQLiteDatabase.insert reports errors
		// that way rather than throwing.
		long result = sl.insert("t_notificaciones_push", "t_notificaciones_push", cv);
		
		return result;
		
	}
	
public boolean buscarNotificacionXID(String idapp, Vector vtNotificacion) throws Exception{
		
		boolean encontrado = false;
		
		//stringBusqueda son los valores de busqueda
		String[] parametros = { String.valueOf(idapp) };
		
		//columnas a devolver 
		String[] columnas = new String[3];
		columnas[0] = "_id";
		columnas[1] = "idapp";
		columnas[2] = "fue_vista";
		
		try{
			Cursor cursor = sl.query("t_notificaciones_push", columnas, "idapp = ?", parametros, null, null,null);
			
			// Each row appends three entries in column order, so two matches leave six strings:
			// _id, idapp, fue_vista, _id, idapp, fue_vista.
			while(cursor.moveToNext()){
				encontrado = true;
				vtNotificacion.add(cursor.getString(0));
				vtNotificacion.add(cursor.getString(1));
				vtNotificacion.add(cursor.getString(2));
				
			}
			
			cursor.close();
			return encontrado;
		} 
		catch(Exception err){
			Log.w("Error: ", err.getMessage());
			// The error is logged with its message and rethrown unchanged, so callers see the
			// original exception.
			throw err;
		}
	}
	
	
	
public boolean buscarNotificacionesNOObservadas(Vector<NotificacionDTO> vtNotificaciones) throws Exception{
		
		boolean encontrado = false;
		
		//stringBusqueda son los valores de busqueda
		String[] parametros = { String.valueOf("0") };
		
		//columnas a devolver 
		String[] columnas = new String[7];
		columnas[0] = "_id";
		columnas[1] = "idapp";
		columnas[2] = "titulo";
		columnas[3] = "texto";
		columnas[4] = "repetir_cada"; 
		columnas[5] = "fue_vista";
		columnas[6] = "se_ejecuto";
		
		try{
			// The parameter "0" is bound as text, but the column has INTEGER affinity, so SQLite
			// compares numerically and rows stored as 0 match.
			Cursor cursor = sl.query("t_notificaciones_push", columnas, "fue_vista = ?", parametros, null, null,null);
			
			while(cursor.moveToNext()){
				encontrado = true;
				NotificacionDTO dto = new NotificacionDTO(); 
				// The getString indices follow the columnas array, so reordering that array
				// requires reordering these calls.
				dto.setId(cursor.getString(0));
				dto.setIdApp(cursor.getString(1));
				dto.setTitulo(cursor.getString(2));
				dto.setTexto(cursor.getString(3));
				dto.setRepetir_cada(cursor.getString(4));
				dto.setFue_vista(cursor.getString(5));
				dto.setSeEjecuto(cursor.getString(6));
				
				
				vtNotificaciones.add(dto);
			}
			
			cursor.close();
			return encontrado;
		} 
		catch(Exception err){
			Log.w("Error en buscar notificaciones no observadas: ", err.getMessage());
			throw err;
		}
	}
	
	
public boolean buscarTodasNotificaciones(Vector<NotificacionDTO> vtNotificaciones) throws Exception{
	
	boolean encontrado = false;
	
	//stringBusqueda son los valores de busqueda
	String[] parametros = { String.valueOf("0") };
	
	//columnas a devolver 
	String[] columnas = new String[7];
	columnas[0] = "_id";
	columnas[1] = "idapp";
	columnas[2] = "titulo";
	columnas[3] = "texto";
	columnas[4] = "repetir_cada"; 
	columnas[5] = "fue_vista";
	columnas[6] = "se_ejecuto";
	
	try{
		// AUTOINCREMENT ids start at 1 and the text "0" is compared numerically, so "_id >= 0"
		// matches every row in the table.
		Cursor cursor = sl.query("t_notificaciones_push", columnas, "_id >= ?", parametros, null, null,null);
		
		while(cursor.moveToNext()){
			encontrado = true;
			NotificacionDTO dto = new NotificacionDTO(); 
			dto.setId(cursor.getString(0));
			dto.setIdApp(cursor.getString(1));
			dto.setTitulo(cursor.getString(2));
			dto.setTexto(cursor.getString(3));
			dto.setRepetir_cada(cursor.getString(4));
			dto.setFue_vista(cursor.getString(5));
			dto.setSeEjecuto(cursor.getString(6));
			
			
			vtNotificaciones.add(dto);
		}
		
		cursor.close();
		return encontrado;
	} 
	catch(Exception err){
		Log.w("Error en buscar notificaciones no observadas: ", err.getMessage());
		throw err;
	}
}
	

public boolean buscarTodasNotificacionesNoEjecutadas(Vector<NotificacionDTO> vtNotificaciones) throws Exception{
	
	boolean encontrado = false;
	
	//stringBusqueda son los valores de busqueda
	String[] parametros = { String.valueOf("0") };
	
	//columnas a devolver 
	String[] columnas = new String[8];
	columnas[0] = "_id";
	columnas[1] = "idapp";
	columnas[2] = "titulo";
	columnas[3] = "texto";
	columnas[4] = "repetir_cada"; 
	columnas[5] = "fue_vista";
	columnas[6] = "fecha_inicio";
	columnas[7] = "se_ejecuto";
	
	try{
		// Unlike the other queries, this one also reads fecha_inicio at index 6, which moves
		// se_ejecuto to index 7.
		Cursor cursor = sl.query("t_notificaciones_push", columnas, "se_ejecuto = ?", parametros, null, null,null);
		
		while(cursor.moveToNext()){
			encontrado = true;
			NotificacionDTO dto = new NotificacionDTO(); 
			dto.setId(cursor.getString(0));
			dto.setIdApp(cursor.getString(1));
			dto.setTitulo(cursor.getString(2));
			dto.setTexto(cursor.getString(3));
			dto.setRepetir_cada(cursor.getString(4));
			dto.setFue_vista(cursor.getString(5));
			dto.setFechaInicio(cursor.getString(6));
			dto.setSeEjecuto(cursor.getString(7));
			
			
			vtNotificaciones.add(dto);
		}
		
		cursor.close();
		return encontrado;
	} 
	catch(Exception err){
		Log.w("Error en buscar notificaciones no observadas: ", err.getMessage());
		throw err;
	}
}
	

public boolean buscarNotificacionesObservadas(Vector<NotificacionDTO> vtNotificaciones) throws Exception{
		
		boolean encontrado = false;
		
		//stringBusqueda son los valores de busqueda
		String[] parametros = { String.valueOf("1") };
		
		//columnas a devolver 
		String[] columnas = new String[6];
		columnas[0] = "_id";
		columnas[1] = "idapp";
		columnas[2] = "titulo";
		columnas[3] = "texto";
		columnas[4] = "fue_vista";
		columnas[5] = "se_ejecuto";
		
		try{
			// repetir_cada is not selected here, so these DTOs never have setRepetir_cada called.
			Cursor cursor = sl.query("t_notificaciones_push", columnas, "fue_vista = ?", parametros, null, null,null);
			
			while(cursor.moveToNext()){
				encontrado = true;
				NotificacionDTO dto = new NotificacionDTO(); 
				dto.setId(cursor.getString(0));
				dto.setIdApp(cursor.getString(1));
				dto.setTitulo(cursor.getString(2));
				dto.setTexto(cursor.getString(3));
				dto.setFue_vista(cursor.getString(4));
				dto.setSeEjecuto(cursor.getString(5));
				
				vtNotificaciones.add(dto);
			}
			
			cursor.close();
			return encontrado;
		} 
		catch(Exception err){
			Log.w("Error en buscar notificaciones observadas: ", err.getMessage());
			throw err;
		}
	}
	
	
public boolean actualizarNotificacion(ContentValues valores, String condicion, String[] parametros ) throws Exception{
		
		try{			
			// The affected-row count from update is discarded, so the method returns true even
			// when the condition matches no row; a null condicion updates every row.
			sl.update("t_notificaciones_push", valores, condicion, parametros);
			return true; 
		}
		catch(Exception err){
			Log.w("Error update sqlite: ", err.getMessage());
			throw err;
		}
	}

public boolean eliminarNotificacion(String condicion, String[] parametros) throws Exception{
	
	try{			
		// As with update, true is returned even if nothing was deleted, and a null condicion
		// deletes every row.
		sl.delete("t_notificaciones_push", condicion, parametros);
		return true; 
	}
	catch(Exception err){
		Log.w("Error en delete sqlite: ", err.getMessage());
		throw err;
	}
}







}
