/*
 * Mutable holder carrying one SQL command and its context: the AuxConnection to use, a type code,
 * parameter data, the query's ResultSet, a success flag and a MENTOR/HORR selector. It only stores
 * and returns these values; nothing here runs SQL or closes anything.
 */
package branefen.model;

import branefen.auxiliar.AuxConnection;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class IntegradorModel {
	
	private AuxConnection auxConnection;
	private String comandoSql;
	private Short tipo;
	/**
	 * Starts as an empty raw list, so getDados returns null only after setDados(null).
	 */
	private List dados 					= new ArrayList();
	/**
	 * A ResultSet is only readable while its statement and connection stay open; this holder never
	 * closes it.
	 */
	private ResultSet resultadosConsulta;
	/**
	 * Boxed, so it is null until someone sets it.
	 */
	private Boolean sucess;
	private Short mentorHorr;
	
	public AuxConnection getAuxConnection() {
		return auxConnection;
	}
	public void setAuxConnection(AuxConnection auxConnection) {
		this.auxConnection = auxConnection;
	}
	public String getComandoSql() {
		return comandoSql;
	}
	public void setComandoSql(String comandoSql) {
		this.comandoSql = comandoSql;
	}
	public Short getTipo() {
		return tipo;
	}
	public void setTipo(Short tipo) {
		this.tipo = tipo;
	}
	public List getDados() {
		return dados;
	}
	public void setDados(List dados) {
		this.dados = dados;
	}
	public ResultSet getResultadosConsulta() {
		return resultadosConsulta;
	}
	public void setResultadosConsulta(ResultSet resultadosConsulta) {
		this.resultadosConsulta = resultadosConsulta;
	}
	public Boolean getSucess() {
		return sucess;
	}
	public void setSucess(Boolean sucess) {
		this.sucess = sucess;
	}
	public Short getMentorHorr() {
		return mentorHorr;
	}
	public void setMentorHorr(Short mentorHorr) {
		this.mentorHorr = mentorHorr;
	}
}
