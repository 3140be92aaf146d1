/*
 * Builds, for each synced table, an IntegradorModel that empties that table on the HORR side.
 * Every method returns a fresh model of type UPDATE whose data list holds one unconditional
 * delete, so no state is shared and call order is not enforced here; any order needed between
 * tables has to come from the caller. Nothing in this class touches the database: the model is
 * meant for UtilExecutorQuerie.realizarTransacoesBD, which opens the HORR connection, runs each
 * string with executeUpdate and commits once. Table names are double-quoted so the mixed-case
 * identifier is matched exactly.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UtilExclusaoRegistrosSincronizados {
	
	/**
	 * Clears "Associacao"; the delete has no WHERE, so every row is removed, and an already empty
	 * table just affects zero rows without error.
	 */
	public IntegradorModel putDadosBDHorrAssociacao() throws SQLException {
		// A list is used even for one statement because the executor iterates getDados and runs
		// each entry in order.
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"Associacao\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		// UPDATE routes the model into the executor's executeUpdate loop followed by a commit;
		// SELECT would instead run getComandoSql, which stays unset here.
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		// HORR makes the executor take getNewConnectionBDHorr, the branch for every value other
		// than MENTOR.
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "Atividade", with the same single-delete model as the other methods.
	 */
	public IntegradorModel putDadosBDHorrAtividade() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"Atividade\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "Categoria".
	 */
	public IntegradorModel putDadosBDHorrCategoria() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"Categoria\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "CondicaoPagamento".
	 */
	public IntegradorModel putDadosBDHorrCondicaoPagamento() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"CondicaoPagamento\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "Cidade".
	 */
	public IntegradorModel putDadosBDHorrCidade() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"Cidade\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "DetalheItem".
	 */
	public IntegradorModel putDadosBDHorrDetalheItem() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"DetalheItem\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "Empresa".
	 */
	public IntegradorModel putDadosBDHorrEmpresa() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"Empresa\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}
	
	/**
	 * Clears "GrupoProduto", the table UtilGrupoProduto refills with upserts keyed on
	 * codGrupoProduto.
	 */
	public IntegradorModel putDadosBDHorrGrupoProduto() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"GrupoProduto\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "Referencia".
	 */
	public IntegradorModel putDadosBDHorrReferencia() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"Referencia\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears "Grade", including the fixed grade '1' written by UtilGrade.putDadosBDHorr, which
	 * exists again only after that upsert runs once more.
	 */
	public IntegradorModel putDadosBDHorrGrade() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"Grade\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears "GradeTamanho", whose rows UtilGradeTamanho rebuilds as one size per product id.
	 */
	public IntegradorModel putDadosBDHorrGradeTamanho() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"GradeTamanho\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "ReferenciaProduto".
	 */
	public IntegradorModel putDadosBDHorrReferenciaProduto() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"ReferenciaProduto\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "Transportadora".
	 */
	public IntegradorModel putDadosBDHorrTransportadora() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"Transportadora\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "Cliente".
	 */
	public IntegradorModel putDadosBDHorrCliente() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"Cliente\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "ClienteEndereco".
	 */
	public IntegradorModel putDadosBDHorrClienteEndereco() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"ClienteEndereco\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "ClienteEmail".
	 */
	public IntegradorModel putDadosBDHorrClienteEmail() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"ClienteEmail\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "ClienteObservacao".
	 */
	public IntegradorModel putDadosBDHorrClienteObservacao() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"ClienteObservacao\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "Representante".
	 */
	public IntegradorModel putDadosBDHorrRepresentante() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"Representante\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "RepresentanteCliente".
	 */
	public IntegradorModel putDadosBDHorrRepresentanteCliente() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"RepresentanteCliente\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "TabelaPreco".
	 */
	public IntegradorModel putDadosBDHorrTabelaPreco() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"TabelaPreco\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "TabelaPrecoCliente".
	 */
	public IntegradorModel putDadosBDHorrTabelaPrecoCliente() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"TabelaPrecoCliente\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "TabelaPrecoRepresentante".
	 */
	public IntegradorModel putDadosBDHorrTabelaPrecoRepresentante() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"TabelaPrecoRepresentante\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}

	/**
	 * Clears every row of "TabelaPrecoReferencia".
	 */
	public IntegradorModel putDadosBDHorrTabelaPrecoReferencia() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"TabelaPrecoReferencia\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}
	
	/**
	 * Clears every row of "TipoPagamento".
	 */
	public IntegradorModel putDadosBDHorrTipoPagamento() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"TipoPagamento\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}
	
	/**
	 * The method name says Titulos, but the statement targets the "TituloReceber" table; trace it
	 * by table name, not method name.
	 */
	public IntegradorModel putDadosBDHorrTitulos() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"TituloReceber\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}
	
	/**
	 * Despite the TabelaPrecoCliente prefix in its name, this method empties the "DescontoProduto"
	 * table.
	 */
	public IntegradorModel putDadosBDHorrTabelaPrecoClienteDescontProduto() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"DescontoProduto\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}
	/**
	 * Clears every row of "Embalagem".
	 */
	public IntegradorModel putDadosBDHorrEmbalagem() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"Embalagem\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}
	/**
	 * Clears every row of "ReferenciaProdutoEmbalagem".
	 */
	public IntegradorModel putDadosBDHorrReferenciaProdutoEmbalagem() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		String comando = "delete from \"ReferenciaProdutoEmbalagem\";";
		comandos.add(comando);
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}
	
}
