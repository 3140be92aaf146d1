/*
 * Runs a single sync pass between Mentor and Horr, with one AuxConnection and one
 * UtilExecutorQuerie shared by every step. sincronizar first reads the last recorded pass. When
 * there is none, it runs the Horr deletions so that the export becomes a full load. Each export
 * goes through exportar: a Mentor query runs, a Montagem builds the Horr commands from the
 * still-open ResultSet, those commands run, and only then is the query's connection closed. After
 * the exports, Horr's orders are written into Mentor, and the pass's start time is recorded last,
 * so a pass that throws earlier records nothing.
 */
package branefen;

import branefen.auxiliar.AuxConnection;
import branefen.model.IntegradorModel;
import branefen.utilities.exportacao.UtilAssociacao;
import branefen.utilities.exportacao.UtilAtividade;
import branefen.utilities.exportacao.UtilCategoriaPessoa;
import branefen.utilities.exportacao.UtilCidade;
import branefen.utilities.exportacao.UtilCliente;
import branefen.utilities.exportacao.UtilClienteEmail;
import branefen.utilities.exportacao.UtilClienteEndereco;
import branefen.utilities.exportacao.UtilClienteObservacao;
import branefen.utilities.exportacao.UtilCondicoesPagamento;
import branefen.utilities.exportacao.UtilDetalheItem;
import branefen.utilities.exportacao.UtilEmbalagem;
import branefen.utilities.exportacao.UtilEmpresa;
import branefen.utilities.exportacao.UtilExclusaoRegistrosSincronizados;
import branefen.utilities.exportacao.UtilExecutorQuerie;
import branefen.utilities.exportacao.UtilGrade;
import branefen.utilities.exportacao.UtilGradeTamanho;
import branefen.utilities.exportacao.UtilGrupoProduto;
import branefen.utilities.exportacao.UtilPedidoVendaItemFaturado;
import branefen.utilities.exportacao.UtilReferencia;
import branefen.utilities.exportacao.UtilReferenciaProduto;
import branefen.utilities.exportacao.UtilReferenciaProdutoEmbalagem;
import branefen.utilities.exportacao.UtilRepresentante;
import branefen.utilities.exportacao.UtilRepresentanteCliente;
import branefen.utilities.exportacao.UtilTabelaPreco;
import branefen.utilities.exportacao.UtilTabelaPrecoCliente;
import branefen.utilities.exportacao.UtilTabelaPrecoClienteDin;
import branefen.utilities.exportacao.UtilTabelaPrecoClienteDinDescontoProduto;
import branefen.utilities.exportacao.UtilTabelaPrecoClienteRepresentante;
import branefen.utilities.exportacao.UtilTabelaPrecoClienteRepresentanteDin;
import branefen.utilities.exportacao.UtilTabelaPrecoDin;
import branefen.utilities.exportacao.UtilTabelaPrecoReferencia;
import branefen.utilities.exportacao.UtilTabelaPrecoReferenciaDesconto;
import branefen.utilities.exportacao.UtilTabelaPrecoReferenciaDin;
import branefen.utilities.exportacao.UtilTabelaPrecoRepresentante;
import branefen.utilities.exportacao.UtilTabelaPrecoRepresentanteDin;
import branefen.utilities.exportacao.UtilTipoPagamento;
import branefen.utilities.exportacao.UtilTitulos;
import branefen.utilities.exportacao.UtilTransportadora;
import branefen.utilities.exportacao.UtilTransportadoraRedespacho;
import branefen.utilities.exportacao.UtilUltimaSincronizacao;
import branefen.utilities.importacao.UtilPedidoVenda;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Runs one sync pass: exports Mentor's master data to Horr (everything when no last sync is
 * recorded, else only what changed after it), imports Horr's new orders into Mentor and records
 * the pass's start time in Mentor.
 */
public class Integrador {

	/** Days back that the invoiced orders are read. */
	public static final Integer DIAS_PEDIDOS_FATURADOS = 3;

	/**
	 * Given to every model by executar, so all connections are opened through this one instance;
	 * each call opens a new connection with auto-commit off.
	 */
	private final AuxConnection auxConnection = new AuxConnection();
	/**
	 * One executor runs every query and command of the pass, each through realizarTransacoesBD.
	 */
	private final UtilExecutorQuerie executor = new UtilExecutorQuerie();

	/** Builds the Horr commands from the rows a Mentor query read. */
	private interface Montagem {
		/**
		 * Receives the open rows of a Mentor query and returns the model to run on Horr; the rows'
		 * connection is closed by exportar only after that model has run.
		 */
		IntegradorModel montar(ResultSet rs) throws SQLException;
	}

	/**
	 * Any failure of the pass prints its trace and ends the process with exit status 1.
	 */
	public static void main(String[] args) {
		try {
			new Integrador().sincronizar();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * The steps run in this order: read the last pass, optionally delete from Horr, export the
	 * groups, import orders, record the pass. Only the final record write makes the next pass
	 * incremental.
	 */
	public void sincronizar() throws Exception {
		Date ultima = lerUltimaSincronizacao();
		// Taken before anything is read, so a row changed in Mentor while this pass runs is later
		// than the recorded time and is picked up by the next pass.
		Date inicio = new Date();
		// Read once and passed to the two discount writers below.
		Double percMax = Double.valueOf(IntegradorProperties.getInstance().getPercMaximoDesconto());

		// A null last time means no pass was recorded yet, e.g. after Mentor's sync table is
		// emptied; Horr rows that Mentor no longer has are removed only on this path.
		if (ultima == null) {
			excluirRegistrosSincronizados();
		}

		// Each find receives the same last time, so on a first pass it gets null, and otherwise
		// only changes after that time are read.
		exportar(new UtilCidade().findDadosBDMentor(ultima), new UtilCidade()::putDadosBDHorr);
		exportar(new UtilAssociacao().findDadosBDMentor(ultima), new UtilAssociacao()::putDadosBDHorr);
		exportar(new UtilAtividade().findDadosBDMentor(ultima), new UtilAtividade()::putDadosBDHorr);
		exportar(new UtilCategoriaPessoa().findDadosBDMentor(ultima), new UtilCategoriaPessoa()::putDadosBDHorr);
		exportar(new UtilCondicoesPagamento().findDadosBDMentor(ultima), new UtilCondicoesPagamento()::putDadosBDHorr);
		exportar(new UtilTipoPagamento().findDadosBDMentor(ultima), new UtilTipoPagamento()::putDadosBDHorr);
		exportar(new UtilTransportadora().findDadosBDMentor(ultima), new UtilTransportadora()::putDadosBDHorr);
		exportar(new UtilTransportadoraRedespacho().findDadosBDMentor(ultima), new UtilTransportadoraRedespacho()::putDadosBDHorr);

		exportar(new UtilCliente().findDadosBDMentor(ultima), new UtilCliente()::putDadosBDHorr);
		exportar(new UtilClienteEndereco().findDadosBDMentor(ultima), new UtilClienteEndereco()::putDadosBDHorr);
		exportar(new UtilClienteEmail().findDadosBDMentor(ultima), new UtilClienteEmail()::putDadosBDHorr);
		exportar(new UtilClienteObservacao().findDadosBDMentor(ultima), new UtilClienteObservacao()::putDadosBDHorr);
		exportar(new UtilRepresentante().findDadosBDMentor(ultima), new UtilRepresentante()::putDadosBDHorr);
		exportar(new UtilRepresentanteCliente().findDadosBDMentor(ultima), new UtilRepresentanteCliente()::putDadosBDHorr);

		exportar(new UtilGrupoProduto().findDadosBDMentor(ultima), new UtilGrupoProduto()::putDadosBDHorr);
		// This put takes no rows, so the lambda drops the ResultSet that was read.
		exportar(new UtilGrade().findDadosBDMentor(ultima), rs -> new UtilGrade().putDadosBDHorr());
		exportar(new UtilGradeTamanho().findDadosBDMentor(ultima), new UtilGradeTamanho()::putDadosBDHorr);
		exportar(new UtilDetalheItem().findDadosBDMentor(ultima), new UtilDetalheItem()::putDadosBDHorr);
		exportar(new UtilReferencia().findDadosBDMentor(ultima), new UtilReferencia()::putDadosBDHorr);
		exportar(new UtilReferenciaProduto().findDadosBDMentor(ultima), new UtilReferenciaProduto()::putDadosBDHorr);
		exportar(new UtilEmbalagem().findDadosBDMentor(ultima), new UtilEmbalagem()::putDadosBDHorr);
		exportar(new UtilReferenciaProdutoEmbalagem().findDadosBDMentor(ultima), new UtilReferenciaProdutoEmbalagem()::putDadosBDHorr);

		exportar(new UtilTabelaPreco().findDadosBDMentor(ultima), new UtilTabelaPreco()::putDadosBDHorr);
		exportar(new UtilTabelaPrecoDin().findDadosBDMentor(ultima), new UtilTabelaPrecoDin()::putDadosBDHorr);
		exportar(new UtilTabelaPrecoCliente().findDadosBDMentor(ultima), new UtilTabelaPrecoCliente()::putDadosBDHorr);
		// The same instance serves both queries: its plain find is written with TRUE and its GR
		// find with FALSE.
		UtilTabelaPrecoClienteDin clienteDin = new UtilTabelaPrecoClienteDin();
		exportar(clienteDin.findDadosBDMentor(ultima), rs -> clienteDin.putDadosBDHorr(rs, Boolean.TRUE));
		exportar(clienteDin.findDadosBDMentorGR(ultima), rs -> clienteDin.putDadosBDHorr(rs, Boolean.FALSE));
		UtilTabelaPrecoClienteRepresentante clienteRepresentante = new UtilTabelaPrecoClienteRepresentante();
		// The same two puts serve the plain and the GR variant of each query.
		exportar(clienteRepresentante.findDadosBDMentorTabelaPrecoCliente(ultima), clienteRepresentante::putDadosBDHorrTabelaPrecoCliente);
		exportar(clienteRepresentante.findDadosBDMentorCliente(ultima), clienteRepresentante::putDadosBDHorrCliente);
		UtilTabelaPrecoClienteRepresentanteDin clienteRepresentanteDin = new UtilTabelaPrecoClienteRepresentanteDin();
		exportar(clienteRepresentanteDin.findDadosBDMentorTabelaPrecoCliente(ultima), clienteRepresentanteDin::putDadosBDHorrTabelaPrecoCliente);
		exportar(clienteRepresentanteDin.findDadosBDMentorTabelaPrecoClienteGR(ultima), clienteRepresentanteDin::putDadosBDHorrTabelaPrecoCliente);
		exportar(clienteRepresentanteDin.findDadosBDMentorCliente(ultima), clienteRepresentanteDin::putDadosBDHorrCliente);
		exportar(clienteRepresentanteDin.findDadosBDMentorClienteGR(ultima), clienteRepresentanteDin::putDadosBDHorrCliente);
		exportar(new UtilTabelaPrecoRepresentante().findDadosBDMentor(ultima), new UtilTabelaPrecoRepresentante()::putDadosBDHorr);
		UtilTabelaPrecoRepresentanteDin representanteDin = new UtilTabelaPrecoRepresentanteDin();
		exportar(representanteDin.findDadosBDMentor(ultima), representanteDin::putDadosBDHorr);
		exportar(representanteDin.findDadosBDMentorGR(ultima), representanteDin::putDadosBDHorr);
		exportar(new UtilTabelaPrecoReferencia().findDadosBDMentor(ultima), new UtilTabelaPrecoReferencia()::putDadosBDHorr);
		// Both Din discount writers get the same maximum percentage read at the start of the pass.
		exportar(new UtilTabelaPrecoReferenciaDin().findDadosBDMentor(ultima), rs -> new UtilTabelaPrecoReferenciaDin().putDadosBDHorr(rs, percMax));
		exportar(new UtilTabelaPrecoReferenciaDesconto().findDadosBDMentor(ultima), new UtilTabelaPrecoReferenciaDesconto()::putDadosBDHorr);
		UtilTabelaPrecoClienteDinDescontoProduto descontoProduto = new UtilTabelaPrecoClienteDinDescontoProduto();
		exportar(descontoProduto.findDadosBDMentor(ultima), rs -> descontoProduto.putDadosBDHorr(rs, percMax));
		exportar(descontoProduto.findDadosBDMentorGRPessoa(ultima), rs -> descontoProduto.putDadosBDHorr(rs, percMax));

		exportar(new UtilTitulos().findDadosBDMentor(ultima), new UtilTitulos()::putDadosBDHorr);
		exportar(new UtilEmpresa().findDadosBDMentor(ultima), new UtilEmpresa()::putDadosBDHorr);
		// Only invoices of the last DIAS_PEDIDOS_FATURADOS days (3) are read; an invoice from 30
		// days ago leaves the Horr order as it was.
		exportar(new UtilPedidoVendaItemFaturado().findDadosBDMentor(ultima, DIAS_PEDIDOS_FATURADOS), new UtilPedidoVendaItemFaturado()::putDadosBDHorr);

		// The order rows stay open on their own Horr connection until the Mentor writes built from
		// them have run.
		ResultSet pedidos = executar(new UtilPedidoVenda().findDadosBDHorr()).getResultadosConsulta();
		// This Mentor connection is handed to the import, which builds its writes on it; it is
		// closed here once they have run.
		Connection mentor = auxConnection.getNewConnectionBDMentor();
		executar(new UtilPedidoVenda().putDadosBDMentor(pedidos, mentor));
		mentor.close();
		fechar(pedidos);

		// Written only after every step above has succeeded; an exception anywhere earlier leaves
		// the last pass as it was.
		executar(new UtilUltimaSincronizacao().putDadosBDMentor(inicio));
	}

	/** The last recorded sync time, or null when none was recorded yet. */
	private Date lerUltimaSincronizacao() throws Exception {
		// The query's single row is read once without checking rs.next(); getTimestamp returns
		// null for a NULL value, which sincronizar takes as "no pass yet".
		ResultSet rs = executar(new UtilUltimaSincronizacao().findDadosUltimaSincronizacaoBDMentor()).getResultadosConsulta();
		rs.next();
		Date ultima = rs.getTimestamp(1);
		fechar(rs);
		return ultima;
	}

	/**
	 * Each deletion runs as its own command through executar; a failing one throws and stops the
	 * pass before any export.
	 */
	private void excluirRegistrosSincronizados() throws Exception {
		UtilExclusaoRegistrosSincronizados exclusao = new UtilExclusaoRegistrosSincronizados();
		executar(exclusao.putDadosBDHorrAssociacao());
		executar(exclusao.putDadosBDHorrAtividade());
		executar(exclusao.putDadosBDHorrCategoria());
		executar(exclusao.putDadosBDHorrCondicaoPagamento());
		executar(exclusao.putDadosBDHorrCidade());
		executar(exclusao.putDadosBDHorrDetalheItem());
		executar(exclusao.putDadosBDHorrEmpresa());
		executar(exclusao.putDadosBDHorrGrupoProduto());
		executar(exclusao.putDadosBDHorrReferencia());
		executar(exclusao.putDadosBDHorrGrade());
		executar(exclusao.putDadosBDHorrGradeTamanho());
		executar(exclusao.putDadosBDHorrReferenciaProduto());
		executar(exclusao.putDadosBDHorrTransportadora());
		executar(exclusao.putDadosBDHorrCliente());
		executar(exclusao.putDadosBDHorrClienteEndereco());
		executar(exclusao.putDadosBDHorrClienteEmail());
		executar(exclusao.putDadosBDHorrClienteObservacao());
		executar(exclusao.putDadosBDHorrRepresentante());
		executar(exclusao.putDadosBDHorrRepresentanteCliente());
		executar(exclusao.putDadosBDHorrTabelaPreco());
		executar(exclusao.putDadosBDHorrTabelaPrecoCliente());
		executar(exclusao.putDadosBDHorrTabelaPrecoRepresentante());
		executar(exclusao.putDadosBDHorrTabelaPrecoReferencia());
		executar(exclusao.putDadosBDHorrTipoPagamento());
		executar(exclusao.putDadosBDHorrTitulos());
		executar(exclusao.putDadosBDHorrTabelaPrecoClienteDescontProduto());
		executar(exclusao.putDadosBDHorrEmbalagem());
		executar(exclusao.putDadosBDHorrReferenciaProdutoEmbalagem());
	}

	/** Runs the Mentor query, hands its rows to the put and runs what it built on Horr. */
	private void exportar(IntegradorModel consulta, Montagem montagem) throws Exception {
		// The query's connection stays open while montar reads the rows and while the built
		// commands run.
		ResultSet rs = executar(consulta).getResultadosConsulta();
		executar(montagem.montar(rs));
		fechar(rs);
	}

	private IntegradorModel executar(IntegradorModel model) throws SQLException, ClassNotFoundException {
		// Models don't open connections by themselves; the shared AuxConnection has to be set
		// before the executor runs them.
		model.setAuxConnection(auxConnection);
		return executor.realizarTransacoesBD(model);
	}

	/** A query's connection stays open while its rows are read; this closes it afterwards. */
	private void fechar(ResultSet rs) throws SQLException {
		// Closing the connection behind the statement also releases the statement and its result
		// set; rs must not be used after this.
		rs.getStatement().getConnection().close();
	}
}
