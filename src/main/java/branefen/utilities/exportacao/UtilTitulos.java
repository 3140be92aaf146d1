/*
 * Builds the SQL that copies open receivable titles. findDadosBDMentor returns one SELECT, tagged
 * ConstantsIntegrador.MENTOR, that reads balances from the SALDO_TITULOS_PROC procedure and joins
 * them to title, person, client and billing data. Left joins add the invoice and order numbers
 * where they exist. putDadosBDHorr turns each row of that result into a PostgreSQL-style upsert on
 * "TituloReceber" and returns the list in an UPDATE model tagged ConstantsIntegrador.HORR.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;
import branefen.tools.ClearUtil;
import branefen.utilities.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilTitulos {
	
	public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
		IntegradorModel model = new IntegradorModel();
		String comando = "";
		// The column order here is the contract with putDadosBDHorr, which reads columns by
		// position 1 to 13, so adding or moving a column shifts every later read. The balance is
		// reduced by the financial discount, and COALESCE turns a missing discount into 0.
		comando = "SELECT "
				+ "   S.ID_TITULO, "
				+ "   C.ID_CLIENTE, "
				+ "   s.DATA_EMISSAO, "
				+ "   s.DATA_VENCIMENTO, "
				+ "   s.VALOR_TITULO, "
				+ "   S.VALOR_BAIXA, "
				+ "   S.VALOR_SALDO - COALESCE(s.DESCONTO_FINANCEIRO, 0) as VALOR_SALDO, "
				+ "   S.OBSERVACAO, "
				+ "   T.ID_EMPRESA, "
				+ "   CF.ID_REPRESENTANTE,  "
				+ "   T.NUM_PARC_TITULO_ESTNOTA,  "
				+ "   N.numero_nota,  "
				+ "   PED.ID_PEDIDO ";
		// Today's date, single-quoted in dd.MM.yyyy form, is passed as the procedure's second
		// argument. Because the query is rebuilt on each call, it always follows the current date;
		// the other arguments are fixed literals.
		String data = new DateUtil().formatarDataComAspasSimples(new Date(),"dd.MM.yyyy");
		comando += " FROM SALDO_TITULOS_PROC(0,";
		comando += data + ",";
		comando += "'01.01.2000',";
		comando += "0,";
		comando += "9999999,";
		comando += "0,";
		comando += "9999999,";
		comando += "'01.01.2000',";
		comando += "'31.12.2099',";
		comando += "0,";
		comando += "9999999,";
		comando += "1,";
		comando +=  "1,";
		comando += "null,";
		comando += "null,";
		comando += "1,";
		comando += "1, null, null, null) S";
		// The inner joins drop titles that lack a matching person, client or billing record. The
		// left joins keep titles with no invoice, expedition or order and leave those columns
		// null. The WHERE clause repeats the balance expression, so only titles of active persons
		// with a positive net balance are returned.
		comando += " INNER JOIN TITULO T ON T.ID_TITULO = S.ID_TITULO" + 
		           " INNER JOIN PESSOA P ON P.ID_PESSOA = T.ID_PESSOA" + 
		           " INNER JOIN CLIENTE C ON C.ID_PESSOA =  P.ID_PESSOA" + 
		           " INNER JOIN CLIENTE_FATURAMENTO CF ON CF.ID_CLIENTE_FATURAMENTO  = C.ID_CLIENTE_FATURAMENTO" + 
		           " LEFT JOIN  INF_PAG_NF_PROPRIA I on I.ID_INF_PAG_NF_PROPRIA = T.ID_INF_PAG_NF_PROPRIA" +
		           " LEFT JOIN NOTA_PROPRIA N on n.id_nota_propria  = I.ID_NOTA_FISCAL_PROPRIA " + 
		           " LEFT JOIN EXPEDICAO E on e.ID_EXPEDICAO = N.ID_EXPEDICAO " + 
		           " LEFT JOIN PEDIDO PED on PED.ID_PEDIDO = e.id_PEDIDO " + 
		           " WHERE (S.VALOR_SALDO - COALESCE(s.DESCONTO_FINANCEIRO, 0) > 0) AND P.ATIVO = 1"; //não importar titulos zerados		
		
		
		model.setComandoSql(comando);
		model.setTipo(ConstantsTipoComandoBD.SELECT);
		model.setMentorHorr(ConstantsIntegrador.MENTOR);
		
		return model;
	}

	public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
		List<String> comandos = new ArrayList<>();
		Integer cont = 1;

		while (rs.next()) {
			String comando = "";
			Integer idTitulo = rs.getInt(1); 
			Integer idCliente = rs.getInt(2);
			// rs.getInt and rs.getDouble return 0 for SQL NULL, so any missing numeric column in
			// this block becomes 0 rather than null.
			String dataEmissao = new DateUtil().formatarData(rs.getDate(3),"yyyy-MM-dd");
			String dataVenc = new DateUtil().formatarData(rs.getDate(4),"yyyy-MM-dd");
			Double valorTitulo = rs.getDouble(5);
			Double valorBaixa = rs.getDouble(6);
			Double valorSaldo = rs.getDouble(7);
			String observacao = this.clearAndUpperCaseString(rs.getString(8));
			Integer idEmpresa = rs.getInt(9);			
			Integer idRepresentante = rs.getInt(10);
			Integer numParcela = rs.getInt(11);
			Integer numNota = rs.getInt(12);
			Integer numPedido = rs.getInt(13);
			// Series, type and situation are the same constants for every title.
			String serie = "1"; 
			String tipo = "1";
			String situacao = "AB";
			
			if (idTitulo == 2338446) {
				System.out.println("teste");
			}
			
			// getInt returns 0 for a NULL invoice or order, so the checks on > 0 leave titles
			// without an invoice or an order unmarked.
			if (numNota!=null && numNota > 0)
				observacao+=("NF: " + numNota.toString());
			// The numbers are appended with no separator, so an observation "X" with invoice 10
			// and order 20 becomes "XNF: 10Pedido: 20".
			if (numPedido!=null && numPedido > 0)
				observacao+=("Pedido: " + numPedido.toString());

			
			//-----------------------------------------------
			//UPDATE
			comando = "WITH upsert AS( UPDATE \"TituloReceber\" SET ";
			// The update branch changes only codCliente on the title with this numTitulo. All
			// other columns are written only when the insert branch creates the row.
			comando += this.montarParametro("codCliente", " = ");
			comando += this.montarVariavel(idCliente.toString(), " ");
			comando += "WHERE ";
			comando += this.montarParametro("numTitulo", " = ");
			comando += this.montarVariavel(idTitulo.toString(), " ");
			comando += "returning * ) ";
			
			//INSERT
			comando += "INSERT INTO \"TituloReceber\"(";
			// This column list and the value list starting at the SELECT must stay in the same
			// order, with twelve entries each; the parcel number from column 11 fills "sequencia".
			comando += this.montarParametro("codEmpresa", ", ");
			comando += this.montarParametro("numTitulo", ", ");
			comando += this.montarParametro("serie", ", ");
			comando += this.montarParametro("sequencia", ", ");
			comando += this.montarParametro("codRepresentante", ", ");
			comando += this.montarParametro("codCliente", ", ");
			comando += this.montarParametro("datEmissao", ", ");
			comando += this.montarParametro("datVencto", ", ");			
			comando += this.montarParametro("valTitulo", ", ");
			comando += this.montarParametro("situacao", ", ");
			comando += this.montarParametro("xTipo", ", ");
			comando += this.montarParametro("observacao", ") ");


			comando += " SELECT ";	
			// Every value, numbers and dates included, is sent as a quoted literal, so the target
			// database must convert each one to its column's type.
			comando += this.montarVariavel(idEmpresa.toString(), ", ");
			comando += this.montarVariavel(idTitulo.toString(), ", ");
			comando += this.montarVariavel(serie, ", ");
			comando += this.montarVariavel(numParcela.toString(), ", ");
			comando += this.montarVariavel(idRepresentante.toString(), ", ");
			comando += this.montarVariavel(idCliente.toString(), ", ");
			comando += this.montarVariavel(dataEmissao, ",");
			comando += this.montarVariavel(dataVenc, ",");
			comando += this.montarVariavel(valorTitulo.toString(), ",");
			comando += this.montarVariavel(situacao, ",");
			comando += this.montarVariavel(tipo, ",");			
			// The last separator is empty, so the following WHERE starts right after the closing
			// quote of the observation.
			comando += this.montarVariavel(observacao, "");

			comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";	

			comandos.add(comando);
			
			// cont starts at 1 and is incremented before printing, so the first row prints 2 and
			// row n prints n + 1.
			System.out.println("\n\nCONTADOR: " + ++cont);
		}

		// An empty result still produces a model, holding an empty command list.
		IntegradorModel model = new IntegradorModel();		
		model.setTipo(ConstantsTipoComandoBD.UPDATE);		
		model.setDados(comandos);	
		model.setMentorHorr(ConstantsIntegrador.HORR);
		return model;
	}

	private String clearAndUpperCaseString(String string) {
		String texto = ClearUtil.clearSpecialCharacXML(string);
		return texto.toUpperCase();
	}
	
	private String montarVariavel(String texto, String ultCaracter) {
		String resultado = "'";
		resultado += String.valueOf(texto).replace("'", "''");
		resultado += "'";
		resultado += ultCaracter;
		return resultado;
	}
	
	private String montarParametro(String texto, String ultCaracter) {
		String resultado = "\"";
		resultado += texto;
		resultado += "\"";
		resultado += ultCaracter;
		return resultado;
	}
	
}
